/*
 * Offers two ways to bind a watch: scanning a QR code, or waiting for an invite, each with its own
 * explanatory dialog. A QR bind asks for the camera permission on Android M and later, then
 * launches the scanner for a result. It sends a bind login built from the scanned IMEI. Outcomes
 * come back as bus events: a successful LoginEvent or SubmitVerificationEvent moves to the home
 * screen, and a failure shows the event's message. The network listener service is started on
 * creation and again after a successful login.
 */
package com.telvetec.childwatch.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.BaseActivity;
import com.telvetec.childwatch.eventbus.LoginEvent;
import com.telvetec.childwatch.eventbus.SubmitVerificationEvent;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.permission.PermissionHelper;
import com.telvetec.childwatch.service.NetConnStateListenerService;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.utils.StatusBarUtils;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.zxing.CaptureActivity;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class BindActivity extends BaseActivity implements View.OnClickListener{



    /**
     * Factory for the launch intent; callers start it themselves.
     */
    public static Intent openBindActivity(Context context) {
        return new Intent(context, BindActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        startNetListenerService();
        initView();
        StatusBarUtils.setTranslucentStatus(true,this,R.color.white);
    }

    @Override
    protected void initView() {
        findViewById(R.id.btn_qr_bind).setOnClickListener(this);
        findViewById(R.id.btn_invite).setOnClickListener(this);
        findViewById(R.id.iv_qr_bind_shuoming).setOnClickListener(this);
        findViewById(R.id.iv_invite_shuoming).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_qr_bind:
                tryQrcodeBind();
                break;
            case R.id.iv_qr_bind_shuoming:
                showDialog(R.string.shuoming_erweima,R.layout.layout_qrcode_shuoming);
                break;
            // The invite button and the invite info icon end in the same dialog, because
            // waitInvite only shows it.
            case R.id.btn_invite:
                waitInvite();
                break;
            case R.id.iv_invite_shuoming:
                showDialog(R.string.shuoming_yaoqing,R.layout.layout_yaoqing_shuoming);
                break;
        }
    }

    private void tryQrcodeBind(){
        // From API 23 (M), camera access is a runtime permission. The request uses code 100, which
        // matches the annotated success and fail handlers below. Older versions go straight to the
        // scanner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionHelper.requestPermission(this,100,Manifest.permission.CAMERA);
        }else {
            qrcodeBind();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Hands the result to PermissionGen, which calls the method annotated with the matching
        // request code: doSomething when granted, doFailSomething when denied.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = 100)
    public void doSomething() {
        qrcodeBind();
    }


    @PermissionFail(requestCode = 100)
    public void doFailSomething() {
        ToastUtils.showShortToast(mBaseContext,getString(R.string.permission_deny));
    }
    private void qrcodeBind(){
        Intent intent = new Intent(mBaseContext,CaptureActivity.class);
        // Request code 1 is what onActivityResult checks to pick up the scanned value.
        startActivityForResult(intent,1);
    }

    private void waitInvite(){
        showDialog(R.string.shuoming_yaoqing,R.layout.layout_yaoqing_shuoming);
    }

    private void showDialog(int title,int layoutId){
        // The title and layout resource ids are passed to CommonDialogActivity, which is started
        // as its own activity.
        startActivity(CommonDialogActivity.openCommonDialogActivity(mBaseContext,title,layoutId));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // Only result code 0 with non-null data is handled. Any other result falls through to
            // the superclass call.
            if (resultCode == 0) {
                if (data != null){
                    String watchIMEI = (String) data.getExtras().get("resultString");
                    LogUtils.i("watchIMEI = " + watchIMEI);
                    // The scanned "resultString" text is passed as the IMEI argument, with the
                    // bind flag true and the watch id, number and coordinates all 0.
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
            // Only the LoginEvent branch hides the wait dialog that was opened for the bind
            // request.
            hideWaitDialog();
            LoginEvent ev = (LoginEvent)event;
            if (ev.isSucceed()){
                enterHome();
                startNetListenerService();
            }else {
                ToastUtils.showShortToast(mBaseContext,ev.getMsg());
            }
        }else if (event instanceof SubmitVerificationEvent){
            SubmitVerificationEvent ev = (SubmitVerificationEvent)event;
            if (ev.isSucceed()){
                ToastUtils.showLongToast(mBaseContext,getString(R.string.invite_success));
                enterHome();
            }else {
                ToastUtils.showLongToast(mBaseContext,ev.getMsg());
            }
        }
    }

    private void startNetListenerService(){
        startService(NetConnStateListenerService.openNetConnStateListenerService(mBaseContext));
    }
}
