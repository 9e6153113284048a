package com.telvetec.childwatch.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.telvetec.childwatch.AppManager;
import com.telvetec.childwatch.view.dialog.WaitDialog;

/**
 * Base of the screens that draw their own layout (getLayoutId). It does not register with the
 * EventBus: HomeBaseUiActivity registers itself, and ScrollerBaseUIActivity does it for its
 * subclasses.
 */
public abstract class BaseUIActivity extends FragmentActivity {

    private static final String GUIDE_PREFS = "guide";

    protected Activity mBaseActivity;

    protected WaitDialog waitDialog;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBaseActivity = this;
        AppManager.getAppManager().addActivity(this);
        setContentView(getLayoutId());
    }

    public void onEventMainThread(Object event) {
    }

    /** A new dialog, not shown yet (MobileClient shows it); an earlier one is hidden. */
    public WaitDialog creatWaitDialog(String msg) {
        hideWaitDialog();
        waitDialog = new WaitDialog(this, msg);
        return waitDialog;
    }

    public void showWaitDialog(int resId) {
        creatWaitDialog(getString(resId)).show();
    }

    public void hideWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    public void hideSoftInputMethod() {
        View focus = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow((focus != null ? focus : getWindow().getDecorView()).getWindowToken(), 0);
    }

    /**
     * First-run guide: the images cover the screen one after another, a tap shows the next, and
     * after the last one the guide is gone for good for this screen class.
     */
    public void setGuidResID(final int[] resIds) {
        final SharedPreferences prefs = getSharedPreferences(GUIDE_PREFS, MODE_PRIVATE);
        final String key = getClass().getName();
        if (resIds == null || resIds.length == 0 || prefs.getBoolean(key, false)) {
            return;
        }
        final ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        final ImageView guide = new ImageView(this);
        guide.setScaleType(ImageView.ScaleType.FIT_XY);
        guide.setImageResource(resIds[0]);
        guide.setTag(0);
        guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int next = (Integer) guide.getTag() + 1;
                if (next < resIds.length) {
                    guide.setImageResource(resIds[next]);
                    guide.setTag(next);
                } else {
                    content.removeView(guide);
                    prefs.edit().putBoolean(key, true).apply();
                }
            }
        });
        content.addView(guide, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDestroy() {
        hideWaitDialog();
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }
}
