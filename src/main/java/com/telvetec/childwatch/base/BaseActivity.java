package com.telvetec.childwatch.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.telvetec.childwatch.AppManager;
import com.telvetec.childwatch.activity.HomeActivity;
import com.telvetec.childwatch.view.dialog.WaitDialog;

import org.xutils.x;

import de.greenrobot.event.EventBus;

/**
 * Base of the screens that set their own content (or inject it with @ContentView). It registers
 * with the EventBus; subclasses override onEventMainThread.
 */
public abstract class BaseActivity extends FragmentActivity {

    protected Context mBaseContext;

    protected Activity mBaseActivity;

    protected WaitDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBaseContext = mBaseActivity = this;
        AppManager.getAppManager().addActivity(this);
        x.view().inject(this);
        EventBus.getDefault().register(this);
    }

    protected void initView() {
    }

    public void onEventMainThread(Object event) {
    }

    /** A new dialog, not shown yet (MobileClient shows it); an earlier one is hidden. */
    public WaitDialog creatWaitDialog(String msg) {
        hideWaitDialog();
        waitDialog = new WaitDialog(this, msg);
        return waitDialog;
    }

    public void hideWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    /** Opens the home screen (a running one comes to the front: BindActivity may sit on it) and closes this one. */
    public void enterHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        hideWaitDialog();
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }
}
