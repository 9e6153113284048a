/*
 * Click listener for a stop-download dialog. It always dismisses the dialog. Unless the city's
 * status is -4, it calls stopDown and, 500 ms later, sets the city to status -2 with the paused
 * text and refreshes the list.
 */
package com.telvetec.childwatch.activity.settings.syssetting.offlinemap;

import android.view.View;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.view.dialog.EditDialog;

public class viewstop implements View.OnClickListener {
	cityBean city;
	EditDialog dialog;
	OfflineMapActivity mapActivity;

	viewstop(OfflineMapActivity mapActivity, EditDialog dialog, cityBean city) {
		this.mapActivity = mapActivity;
		this.dialog = dialog;
		this.city = city;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		if (city.status != -4) {
			// 暂停当前下载
			mapActivity.stopDown();

			// 500毫秒后，修正城市下载状态
			mapActivity.mHandler.postDelayed(new PausedStatusTask(viewstop.this), 500);
		}
	}

	class PausedStatusTask implements Runnable {
		viewstop parent;

		PausedStatusTask(viewstop parent) {
			this.parent = parent;
		}

		@Override
		public void run() {

			// The delayed update is skipped once the activity is finishing, so no list refresh
			// runs for a closing screen.
			if (!parent.mapActivity.isFinishing()) {
				parent.city.status = -2;
				parent.city.description = parent.mapActivity.mContext.getString(R.string.offline_map_city_info_paused);
				parent.mapActivity.refreshCityList();
			}
		}
	}
}
