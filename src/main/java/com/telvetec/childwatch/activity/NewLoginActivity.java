/*
 * Phone-number sign-in by SMS code. The get-code button is enabled only for an 11-character
 * number. Pressing it sends the code request, after the READ_PHONE_STATE permission on Android M
 * and later, and locks the number field for a 60-second countdown driven by mHandler. On a
 * successful submit the next step depends on stored state: no nickname opens WhoIamActivity, no
 * watch opens BindActivity, and otherwise a login for the current or first watch is sent. An
 * SMSEvent carrying a 4-character code fills the code field, and a successful LoginEvent leads
 * home.
 */
package com.telvetec.childwatch.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.BaseActivity;
import com.telvetec.childwatch.eventbus.LoginEvent;
import com.telvetec.childwatch.eventbus.SMSEvent;
import com.telvetec.childwatch.eventbus.SubmitVerificationEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.permission.PermissionHelper;
import com.telvetec.childwatch.utils.StatusBarUtils;
import com.telvetec.childwatch.utils.ToastUtils;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login_new)
public class NewLoginActivity extends BaseActivity{

    @ViewInject(R.id.et_phone_number)
    private EditText etPhoneNumber;
    @ViewInject(R.id.et_yzm)
    private EditText etYzm;
    @ViewInject(R.id.btn_login)
    private Button btnLogin;
    @ViewInject(R.id.btn_get_yzm)
    private Button btnGetYzm;
    public static Intent openNewLoginActivity(Context context) {
        return new Intent(context, NewLoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        StatusBarUtils.setTranslucentStatus(true,this,R.color.white);
    }

    @Override
    protected void initView() {
        etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Enabled and selected track each other: 11 characters turns both on, and any
                // other length turns both off.
                btnGetYzm.setEnabled(editable.length() == 11 ? true:false);
                btnGetYzm.setSelected(editable.length() == 11 ? true:false);
            }
        });
    }

    @Event(value = {R.id.btn_login,R.id.btn_get_yzm})
    private void loginClick(View view){
        switch (view.getId()){
            case R.id.btn_login:
                submitYZM();
                break;
            case R.id.btn_get_yzm:
                tryGetYZM();
                break;
        }
    }

    private void tryGetYZM(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Permission request code 100 matches the annotated success and fail handlers. Below
            // API 23 the code is requested directly.
            PermissionHelper.requestPermission(this,100,Manifest.permission.READ_PHONE_STATE);
        }else {
            getYZM();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = 100)
    public void doSomething() {
        getYZM();
    }


    @PermissionFail(requestCode = 100)
    public void doFailSomething() {
        ToastUtils.showShortToast(mBaseContext,getString(R.string.permission_deny));
    }

    private void getYZM(){
        // The field text is parsed as a long, and null is passed for the dialog, so the toast is
        // the feedback shown here.
        SmartWatch.Protocols protocols = ProtocolHelper.getVerificationCode(Long.parseLong(etPhoneNumber.getText().toString()));
        MobileClient.send(protocols,mBaseContext,null);
        ToastUtils.showLongToast(mBaseContext, R.string.chat_already_sent);
        // Setting time before the first message makes the countdown start at 60. The button and
        // number field stay locked until the handler sees time reach 0.
        time = 60;
        mHandler.sendEmptyMessage(1);
        btnGetYzm.setEnabled(false);
        btnGetYzm.setSelected(false);
        etPhoneNumber.setEnabled(false);
    }

    private void submitYZM(){
        // Both fields must be non-empty. The code is sent as text, while the number is parsed to a
        // long.
        if (!TextUtils.isEmpty(etPhoneNumber.getText().toString()) && !TextUtils.isEmpty(etYzm.getText().toString())){
            long number = Long.parseLong(etPhoneNumber.getText().toString());
            String verification = etYzm.getText().toString();
            SmartWatch.Protocols protocols = ProtocolHelper.submitVerificationCode(number,verification);
            MobileClient.send(protocols,mBaseContext,creatWaitDialog(getString(R.string.text_hint_submitting)));
        }else {
            ToastUtils.showLongToast(mBaseContext,getString(R.string.phonenumber_and_verification_cannot_null));
        }
    }

    @Override
    public void onEventMainThread(Object event){
        if (event instanceof SubmitVerificationEvent){
            hideWaitDialog();
            SubmitVerificationEvent ev = (SubmitVerificationEvent)event;
            // Any server message is toasted, on success as well as on failure.
            if (!TextUtils.isEmpty(ev.getMsg())){
                ToastUtils.showLongToast(mBaseContext,ev.getMsg());
            }
            if (ev.isSucceed()){

                // An empty stored nickname sends the user to the profile step before any watch
                // binding.
                if (LitePalHelper.getMobileNickName().equals("")){
                    Intent intent = new Intent(mBaseContext,WhoIamActivity.class);
                    startActivity(intent);
                    finish();
                }else {
                    // BindActivity opens only when there are no stored watches and no current
                    // login watch.
                    if (LitePalHelper.findWatchs().size() <= 0 && LitePalHelper.getCurLoginWatch() == null){
                        startActivity(BindActivity.openBindActivity(mBaseContext));
                        finish();
                    }else {
                        Watch watch = LitePalHelper.getCurLoginWatch();
                        // no current watch: fall back to the first bound one
                        if (watch == null) {
                            watch = LitePalHelper.findWatchs().get(0);
                        }
                        final SmartWatch.Protocols login = ProtocolHelper.initRegOrLogin(false, watch.getWatchId(),
                                null, watch.getNumber(), 0, 0);
                        // The LoginEvent branch below answers this request.
                        MobileClient.send(login,mBaseContext,creatWaitDialog(getString(R.string.detected_has_bind_to_watch_is_login)));
                    }
                }

            }
        }else if (event instanceof LoginEvent){
            LoginEvent ev = (LoginEvent)event;
            // Only a successful login goes home; a refused one shows the platform's message.
            if (ev.isSucceed()){
                enterHome();
            }else {
                ToastUtils.showShortToast(mBaseContext,ev.getMsg());
            }
        }else if (event instanceof SMSEvent){
            SMSEvent sms =(SMSEvent) event;
            setVerificationCode(sms.getCode());
        }
    }

    @Override
    protected void onDestroy() {
        // The countdown's pending messages would keep updating this closed screen.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void setVerificationCode(String code){
        // Only non-null 4-character codes are filled in; any other code leaves the field for
        // manual entry.
        if (code != null && code.length() == 4){
            etYzm.setText(code);
        }
    }

    /**
     * Countdown seconds left. getYZM sets it, and mHandler decrements it.
     */
    private int time = 0;

    /**
     * Created without a Looper argument, so it runs on the thread that builds the activity, which
     * lets it update views.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Trace from 60: messages show 60, 59, down to 1, one per second, because time--
            // displays the value before decrementing. The 61st message finds 0 and restores the
            // button, its label and the number field.
            if (time == 0) {
                btnGetYzm.setEnabled(true);
                btnGetYzm.setSelected(true);
                etPhoneNumber.setEnabled(true);
                btnGetYzm.setText(R.string.get_yzm);
            } else {
                btnGetYzm.setText(getString(R.string.wait_verificationcode,time--));
                mHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };
}
