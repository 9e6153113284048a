/*
 * Sends a local broadcast with a fixed offline-map update action and the city name in the "name"
 * extra, using the application context of the service held by the given updateRun.
 */
package com.telvetec.childwatch.activity.settings.syssetting.offlinemap;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class CityUpdateBroadcastTask implements Runnable {
	updateRun updateTask;
	String cityName;

	CityUpdateBroadcastTask(updateRun updateTask, String cityName) {
		this.updateTask = updateTask;
		this.cityName = cityName;
	}

	@Override
	public void run() {
		Intent intent = new Intent("com.ruanan.osc.ACTION_OFFLINE_MAP_UPDATE");
		intent.putExtra("name", this.cityName);
		LocalBroadcastManager.getInstance(updateTask.offlineService.getApplicationContext()).sendBroadcast(intent);
	}
}
