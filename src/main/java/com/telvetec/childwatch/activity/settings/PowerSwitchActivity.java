/*
 * Reuses the shared time-edit layout, hiding the weekday row and relabelling its two pickers as
 * power-off and power-on times. The controls start from the current Watch row when there is one.
 * Saving reads the switch and both pickers, builds the message with ProtocolHelper.initPowerSwitch
 * and sends it through MobileClient behind a wait dialog. The answer comes back as a WatchEvent on
 * the main thread.
 */
package com.telvetec.childwatch.activity.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.eventbus.WatchEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.utils.TimeEditUtils;
import com.telvetec.childwatch.utils.ToastUtils;

/**
 * The current watch's automatic power off and on: an on/off switch and the two times, sent to
 * the platform, which stores them on the Watch row; closes on success.
 */
public class PowerSwitchActivity extends ScrollerBaseUIActivity {

    private View mainView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle(getString(R.string.power_switch));
        backListener();
        mainView = mInflater.inflate(R.layout.activity_time_edit, null);
        addMainView(mainView);
        // The same layout also serves the alarm editor, which hides other parts. Here both times
        // are needed, but the weekdays are not.
        mainView.findViewById(R.id.layout_weekdays).setVisibility(View.GONE);
        ((TextView) mainView.findViewById(R.id.tv_start_label)).setText(R.string.power_off_time);
        ((TextView) mainView.findViewById(R.id.tv_end_label)).setText(R.string.power_on_time);
        Watch watch = LitePalHelper.getCurLoginWatch();
        // Without a current watch the controls keep the layout's defaults, and saving still sends
        // those values.
        if (watch != null) {
            ((CheckBox) mainView.findViewById(R.id.cb_enable)).setChecked(watch.isPowerSwitch());
            TimeEditUtils.setTime((TimePicker) mainView.findViewById(R.id.tp_start), watch.getPowerOffTime());
            TimeEditUtils.setTime((TimePicker) mainView.findViewById(R.id.tp_end), watch.getPowerOnTime());
        }
        mainView.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The views are read when the button is tapped, so the values sent include every
                // change the user has made.
                MobileClient.send(ProtocolHelper.initPowerSwitch(
                        ((CheckBox) mainView.findViewById(R.id.cb_enable)).isChecked(),
                        TimeEditUtils.getTime((TimePicker) mainView.findViewById(R.id.tp_start)),
                        TimeEditUtils.getTime((TimePicker) mainView.findViewById(R.id.tp_end))),
                        mBaseActivity, creatWaitDialog(getString(R.string.text_hint_submitting)));
            }
        });
    }

    @Override
    public void onEventMainThread(Object event) {
        // Unbind WatchEvents are ignored, so an unbind elsewhere neither hides this dialog nor
        // closes the screen.
        if (event instanceof WatchEvent && !((WatchEvent) event).isUnbind()) {
            hideWaitDialog();
            WatchEvent watchEvent = (WatchEvent) event;
            if (watchEvent.isSucceed()) {
                ToastUtils.showShortToast(mBaseActivity, R.string.text_sucess);
                finish();
            } else {
                // An empty platform message falls back to the generic failure text, and the screen
                // stays open for another try.
                ToastUtils.showShortToast(mBaseActivity, TextUtils.isEmpty(watchEvent.getMsg())
                        ? getString(R.string.text_failed) : watchEvent.getMsg());
            }
        }
    }
}
