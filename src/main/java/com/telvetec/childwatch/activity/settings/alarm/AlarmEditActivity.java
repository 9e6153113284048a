/*
 * Fills the shared time-edit layout from Intent extras, hiding the end-time row and the start
 * label. On save it builds a SmartWatch.Alarm from the checkbox, the start picker and the weekday
 * boxes, and sends it with ProtocolHelper.initAlarm under the given type and id. Replies arrive
 * through onEventMainThread, where AlarmParent handles them first and this class adds a toast for
 * failed AlarmEvents. Back just finishes.
 */
package com.telvetec.childwatch.activity.settings.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.eventbus.AlarmEvent;
import com.telvetec.childwatch.litepal.model.Alarm;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.utils.TimeEditUtils;
import com.telvetec.childwatch.utils.ToastUtils;

/**
 * Adds (type 0, id -1) or modifies (type 1, id = list position) an alarm: time, weekdays, on/off.
 * Closes when the watch has taken it.
 */
public class AlarmEditActivity extends AlarmParent {

    private int type;
    private int id;
    private View mainView;

    /**
     * Without an alarm only id and type are put in, and onCreate then uses its defaults for time,
     * weekdays and enable.
     */
    public static Intent openAlarmEditActivity(Context context, Alarm alarm, int id, int type) {
        Intent intent = new Intent(context, AlarmEditActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        if (alarm != null) {
            intent.putExtra("time", alarm.getTime());
            intent.putExtra("weekDay", alarm.getWeekDay());
            intent.putExtra("enable", alarm.isEnable());
        }
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle(getString(R.string.alarm_edit));
        backListener();
        mainView = mInflater.inflate(R.layout.activity_time_edit, null);
        addMainView(mainView);
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        id = intent.getIntExtra("id", -1);
        mainView.findViewById(R.id.layout_end).setVisibility(View.GONE);
        mainView.findViewById(R.id.tv_start_label).setVisibility(View.GONE);
        // A new alarm starts at 07:00 on Monday to Friday.
        TimeEditUtils.setTime((TimePicker) mainView.findViewById(R.id.tp_start), intent.getIntExtra("time", 700));
        // 0x3E is binary 0111110, so bits 1 to 5 of the weekday mask are set and bits 0 and 6 are
        // clear.
        TimeEditUtils.setWeekDay(mainView, intent.getIntExtra("weekDay", 0x3E));
        ((CheckBox) mainView.findViewById(R.id.cb_enable)).setChecked(intent.getBooleanExtra("enable", true));
        mainView.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // The Alarm is built from the views at tap time, not from the Intent extras, so edits made
        // since onCreate are sent.
        SmartWatch.Alarm alarm = SmartWatch.Alarm.newBuilder()
                .setEnable(((CheckBox) mainView.findViewById(R.id.cb_enable)).isChecked())
                .setTime(TimeEditUtils.getTime((TimePicker) mainView.findViewById(R.id.tp_start)))
                .setWeekDay(TimeEditUtils.getWeekDay(mainView))
                .build();
        MobileClient.send(ProtocolHelper.initAlarm(type, id, alarm), mBaseActivity,
                creatWaitDialog(getString(R.string.text_hint_submitting)));
    }

    @Override
    public void onEventMainThread(Object event) {
        // The parent's handling runs before the failure toast below.
        super.onEventMainThread(event);
        // Only failed AlarmEvents are handled here. An empty message falls back to the generic
        // failure text.
        if (event instanceof AlarmEvent && !((AlarmEvent) event).isSucceed()) {
            String msg = ((AlarmEvent) event).getMsg();
            ToastUtils.showShortToast(mBaseActivity, TextUtils.isEmpty(msg) ? getString(R.string.text_failed) : msg);
        }
    }

    @Override
    protected void back() {
        // Back finishes the screen at once; nothing typed is sent or kept.
        finish();
    }
}
