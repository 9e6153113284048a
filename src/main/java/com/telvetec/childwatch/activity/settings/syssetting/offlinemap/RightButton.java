/*
 * Click listener that dismisses the given EditDialog first and then calls onRightButtonClick on
 * the activity.
 */
package com.telvetec.childwatch.activity.settings.syssetting.offlinemap;

import android.view.View;

import com.telvetec.childwatch.view.dialog.EditDialog;

public class RightButton implements View.OnClickListener {
	EditDialog dialog;
	OfflineMapActivity offlineMapActivity;

	RightButton(OfflineMapActivity offlineMapActivity, EditDialog dialog) {
		this.offlineMapActivity = offlineMapActivity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// 关闭对话框并通知界面
		dialog.dismiss();
		offlineMapActivity.onRightButtonClick();
	}
}
