/*
 * Edits one class time of the watch: onCreate fills the start and end pickers, the weekday boxes
 * and the enable box from the "lock" extra or from defaults, and the save button calls submit.
 * submit builds a SmartWatch.Lock from those widgets and sends it, with the type and id extras,
 * through MobileClient behind a wait dialog. The reply comes back as an event; onEventMainThread
 * hands every event to the parent first and itself only toasts a failed LockEvent.
 */
package com.telvetec.childwatch.activity.settings.stealthclass;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.eventbus.LockEvent;
import com.telvetec.childwatch.litepal.model.Lock;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.utils.TimeEditUtils;
import com.telvetec.childwatch.utils.ToastUtils;

/**
 * Adds (extra "type" 0) or modifies (type 1 with "lock" and its list position "id") a class time:
 * start and end, weekdays, on/off. Closes when the watch has taken it.
 */
public class StealthClassEditActivity extends StealthClassParent {

    private int type;
    private int id;
    private View mainView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle(getString(R.string.stealthclass_edit));
        backListener();
        mainView = mInflater.inflate(R.layout.activity_time_edit, null);
        addMainView(mainView);
        // type defaults to 0 (add) and id to -1 when the extras are absent; both go unchanged into
        // ProtocolHelper.initLock on submit.
        type = getIntent().getIntExtra("type", 0);
        id = getIntent().getIntExtra("id", -1);
        Lock lock = (Lock) getIntent().getSerializableExtra("lock");
        if (lock == null) {
            // A new class time: 08:00 to 12:00, Monday to Friday.
            lock = new Lock();
            lock.setEnable(true);
            lock.setStartTime(800);
            lock.setEndTime(1200);
            lock.setWeekDay(0x3E);
        }
        // The Lock is only used to fill the widgets here; from now on the widgets hold the edited
        // state.
        TimeEditUtils.setTime((TimePicker) mainView.findViewById(R.id.tp_start), lock.getStartTime());
        TimeEditUtils.setTime((TimePicker) mainView.findViewById(R.id.tp_end), lock.getEndTime());
        TimeEditUtils.setWeekDay(mainView, lock.getWeekDay());
        ((CheckBox) mainView.findViewById(R.id.cb_enable)).setChecked(lock.isEnable());
        mainView.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Only the widgets' current state is sent, not the Lock the screen was opened with, so
        // what the user changed is what the watch gets.
        SmartWatch.Lock lock = SmartWatch.Lock.newBuilder()
                .setEnable(((CheckBox) mainView.findViewById(R.id.cb_enable)).isChecked())
                .setStartTime(TimeEditUtils.getTime((TimePicker) mainView.findViewById(R.id.tp_start)))
                .setEndTime(TimeEditUtils.getTime((TimePicker) mainView.findViewById(R.id.tp_end)))
                .setWeekDay(TimeEditUtils.getWeekDay(mainView))
                .build();
        MobileClient.send(ProtocolHelper.initLock(type, id, lock), mBaseActivity,
                creatWaitDialog(getString(R.string.text_hint_submitting)));
    }

    @Override
    public void onEventMainThread(Object obj) {
        super.onEventMainThread(obj);
        // Only failures are handled here; a failed LockEvent with an empty or null message falls
        // back to the generic failure text.
        if (obj instanceof LockEvent && !((LockEvent) obj).isSucceed()) {
            String msg = ((LockEvent) obj).getMsg();
            ToastUtils.showShortToast(mBaseActivity, TextUtils.isEmpty(msg) ? getString(R.string.text_failed) : msg);
        }
    }

    @Override
    protected void back() {
        // Nothing is sent on back, so leaving this way drops any unsaved edits.
        finish();
    }
}
