/*
 * Updates one city's offline map by name. When updateOfflineCityByName returns true, it posts a
 * CityUpdateBroadcastTask to the service handler. Any exception is printed and then dropped.
 */
package com.telvetec.childwatch.activity.settings.syssetting.offlinemap;

import com.amap.api.maps.offlinemap.OfflineMapCity;

public class updateRun implements Runnable {
	OfflineMapService offlineService;
	OfflineMapCity mOfflincity;

	updateRun(OfflineMapService offlineService, OfflineMapCity mOfflineCity) {
		this.offlineService = offlineService;
		mOfflincity = mOfflineCity;
	}

	@Override
	public void run() {
		String city = mOfflincity.getCity();
		try {
			if (offlineService.offMapManger.updateOfflineCityByName(city)) {
				offlineService.mHandler.post(new CityUpdateBroadcastTask(updateRun.this, city));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
