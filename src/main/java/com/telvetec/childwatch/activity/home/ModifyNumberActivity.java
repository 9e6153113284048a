/*
 * Edits one phone number, chosen by the type extra: 0 is the current watch's number and any other
 * value is this phone's own. Saving checks the text, builds a protocol message with ProtocolHelper
 * and sends it through MobileClient behind a wait dialog. The reply arrives later as an EventBus
 * event on the main thread, which hides the dialog and then either closes on success or shows the
 * platform's message. The watch update sends every stored field of the Watch row again, with only
 * the number replaced.
 */
package com.telvetec.childwatch.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.eventbus.MobileEvent;
import com.telvetec.childwatch.eventbus.ResultEvent;
import com.telvetec.childwatch.eventbus.WatchEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.utils.ToastUtils;

/**
 * Changes a number: type 0 the current watch's SIM number (sent with the watch's stored record),
 * type 1 this phone's number. Closes when the platform has taken it.
 */
public class ModifyNumberActivity extends ScrollerBaseUIActivity {

    private static final String EXTRA_TYPE = "type";

    private int type;
    private EditText etNumber;

    /**
     * onCreate reads a missing type as 0, so an Intent without the extra edits the watch number.
     */
    public static Intent openModifyNumberActivity(Context context, int type) {
        Intent intent = new Intent(context, ModifyNumberActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        mTitleBar.setTitle(getString(type == 0 ? R.string.modify_watch_number : R.string.modify_my_number));
        backListener();
        View view = mInflater.inflate(R.layout.activity_modify_number, null);
        addMainView(view);
        etNumber = (EditText) view.findViewById(R.id.et_number);
        long mobileNumber = LitePalHelper.getMobileNumber();
        // A stored phone number of 0 or less counts as unknown, and the field starts empty.
        etNumber.setText(type == 0 ? LitePalHelper.getCurWatchNumber() : mobileNumber > 0 ? String.valueOf(mobileNumber) : "");
        view.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String text = etNumber.getText().toString().trim();
        // A mobile number: 11 digits, not starting with 0.
        if (!text.matches("[1-9][0-9]{10}")) {
            ToastUtils.showShortToast(mBaseActivity, R.string.modify_number_wrong);
            return;
        }
        // The pattern allows only eleven digits, and even 99999999999 is far below Long.MAX_VALUE,
        // so parseLong cannot overflow here.
        long number = Long.parseLong(text);
        SmartWatch.Protocols protocols;
        if (type == 0) {
            Watch watch = LitePalHelper.getCurLoginWatch();
            // Without a current watch, nothing is sent and no wait dialog opens, so the tap has no
            // effect.
            if (watch == null) {
                return;
            }
            protocols = ProtocolHelper.initUpWatchInfo(watch.getWatchId(), watch.getNickName(), number,
                    watch.getLocationType(), watch.getLon(), watch.getLat(), watch.getBattery(), watch.getAge(),
                    watch.getGrade(), watch.getAvatar(), watch.getGender(), watch.getHeight(), watch.getWeight());
        } else {
            protocols = ProtocolHelper.initUpMobileInfo(null, number, null);
        }
        MobileClient.send(protocols, mBaseActivity, creatWaitDialog(getString(R.string.text_hint_submitting)));
    }

    @Override
    public void onEventMainThread(Object event) {
        // Type 0 waits for a WatchEvent that is not an unbind, and type 1 for any MobileEvent. All
        // other events are ignored. The cast below relies on both event classes being
        // ResultEvents.
        boolean mine = type == 0 ? event instanceof WatchEvent && !((WatchEvent) event).isUnbind()
                : event instanceof MobileEvent;
        if (mine) {
            hideWaitDialog();
            ResultEvent result = (ResultEvent) event;
            if (result.isSucceed()) {
                ToastUtils.showShortToast(mBaseActivity, R.string.text_sucess);
                finish();
            } else {
                // Falls back to the generic failure text when the platform sends no message, and
                // the screen stays open for another try.
                ToastUtils.showShortToast(mBaseActivity, TextUtils.isEmpty(result.getMsg())
                        ? getString(R.string.text_failed) : result.getMsg());
            }
        }
    }
}
