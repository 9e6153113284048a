/*
 * Older login screen whose layout, view and click handling are injected by xUtils annotations.
 * Without a SIM card it only warns. Otherwise, unless it was opened through getBindIntent, it
 * auto-logs into the current or first stored watch. A manual bind takes an 11-digit number,
 * fetches the phone's location, then sends a bind login with the coordinates; a QR bind sends the
 * scanned IMEI instead. A LoginEvent reply leads home and starts the network listener service,
 * while an UnCrashExceptionEvent warns and closes the screen after three seconds.
 */
package com.telvetec.childwatch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.amap.LoginLocationHelper;
import com.telvetec.childwatch.base.BaseActivity;
import com.telvetec.childwatch.eventbus.LoginEvent;
import com.telvetec.childwatch.eventbus.UnCrashExceptionEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.service.NetConnStateListenerService;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.utils.PhoneUtils;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.zxing.CaptureActivity;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity{
    /**
     * Intent extra key. When it is true, the screen is opened for binding and auto-login is
     * skipped.
     */
    private static final String ISREG = "isReg";

    @ViewInject(R.id.et_watchnumber)
    private EditText etWatchNumber;

    private boolean isReg = false;

    public static Intent openLoginActivity(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    public static Intent getBindIntent(Context context){
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(ISREG,true);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null){
            isReg = getIntent().getBooleanExtra(ISREG,false);
        }
        // The SIM check runs before auto-login, so a device without a SIM never sends a request
        // from onCreate.
        if (!new PhoneUtils(this).checkHasSim()){

            ToastUtils.showShortToast(this,getString(R.string.nosimcard_checked));
        }else {
            if (!isReg){
                autoLogin();
            }
        }
    }

    private void autoLogin(){
        List<Watch> watchs = LitePalHelper.findWatchs();
        // With no stored watches there is nothing to log into, and the user has to bind manually.
        if (watchs.size() <=0 ){
            return;
        }
        Watch curlogin = LitePalHelper.getCurLoginWatch();
        Watch watch =  curlogin != null ? curlogin:watchs.get(0);
        // Auto-login identifies the watch by id only. The IMEI is null and the number and
        // coordinates are 0.
        final SmartWatch.Protocols login = ProtocolHelper.initRegOrLogin(false, watch.getWatchId(), null, 0, 0, 0);
        MobileClient.send(login,this,creatWaitDialog(getString(R.string.detected_has_bind_to_watch_is_login)));
    }

    @Event(value = {R.id.btn_login,R.id.btn_qrcode_login})
    private void loginClick(View view){
        // Both buttons are blocked without a SIM card, checked again at click time.
        if (!new PhoneUtils(this).checkHasSim()){
            ToastUtils.showShortToast(this,getString(R.string.nosimcard_checked));
            return;
        }
        switch (view.getId()){
            case R.id.btn_login:
                bind();
                break;
            case R.id.btn_qrcode_login:
                qrcodeBind();
                break;
        }
    }

    private void bind(){
        final String watchNumber = etWatchNumber.getText().toString().trim();
        if (TextUtils.isEmpty(watchNumber)){
            ToastUtils.showLongToast(mBaseContext,getString(R.string.first_input_watch_number));
        }else if (watchNumber.length() != 11 || watchNumber.substring(0,1).equals("0")){
            ToastUtils.showLongToast(mBaseContext,getString(R.string.please_input_right_number));
        }else {
            final LoginLocationHelper loginLocationHelper = new LoginLocationHelper(mBaseContext);
            loginLocationHelper.location();
            creatWaitDialog(getString(R.string.locating)).show();
            // The bind is sent only once onLocationFinished delivers coordinates. The locating
            // dialog is hidden there before the bind's own wait dialog is created.
            loginLocationHelper.setLoginLocationListener(new LoginLocationHelper.LoginLocationListener() {
                @Override
                public void onLocationFinished(final double lon, final double lat) {
                    hideWaitDialog();
                    final SmartWatch.Protocols login = ProtocolHelper.initRegOrLogin(true,0,null,Long.parseLong(watchNumber),lon,lat);
                    MobileClient.send(login,mBaseContext,creatWaitDialog(getString(R.string.bind)));
                }
            });
        }
    }

    private void qrcodeBind(){
        Intent intent = new Intent(mBaseContext,CaptureActivity.class);
        // Request code 1 routes the scanner's result to onActivityResult.
        startActivityForResult(intent,1);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // This has the same handling as BindActivity: only result code 0 with data leads to a
            // bind, using the scanned "resultString" as the IMEI.
            if (resultCode == 0) {
                if (data != null){
                    String watchIMEI = (String) data.getExtras().get("resultString");
                    LogUtils.i("watchIMEI = " + watchIMEI);
                    final SmartWatch.Protocols login = ProtocolHelper.initRegOrLogin(true,0,watchIMEI,0,0,0);
                    MobileClient.send(login, mBaseContext,creatWaitDialog(getString(R.string.bind)));
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onEventMainThread(Object event){
        if (event instanceof LoginEvent){
            hideWaitDialog();
            LoginEvent ev = (LoginEvent)event;
            if (ev.isSucceed()){
                enterHome();
                // The listener service is started only after a successful login, not on creation.
                startNetListenerService();
            }else {
                ToastUtils.showShortToast(mBaseContext,ev.getMsg());
            }
        }else if (event instanceof UnCrashExceptionEvent){
            // The toast is shown first, and the screen then finishes from a worker thread after a
            // 3000 ms pause.
            ToastUtils.showLongToast(mBaseContext,getString(R.string.server_refuse));
            new Thread(){//在服务器服务关闭的情况下防止界面一闪而过
                @Override
                public void run() {
                    super.run();
                    SystemClock.sleep(3000);
                    finish();
                }
            }.start();
        }
    }

    private void startNetListenerService(){
        startService(NetConnStateListenerService.openNetConnStateListenerService(mBaseContext));
    }
}
