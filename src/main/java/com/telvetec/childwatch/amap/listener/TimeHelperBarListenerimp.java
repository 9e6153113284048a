/*
 * Forwards the time-helper tool bar's go-school and go-home buttons to goSchool and goBackHome on
 * the activity passed in.
 */
package com.telvetec.childwatch.amap.listener;

import com.telvetec.childwatch.amap.activity.timehelper.TimeHelperActivity;
import com.telvetec.childwatch.view.listener.ITimeHelperToolsBarListener;

public class TimeHelperBarListenerimp implements ITimeHelperToolsBarListener {
    private TimeHelperActivity activity;

    public TimeHelperBarListenerimp(TimeHelperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGoSchool() {
        activity.goSchool();
    }

    @Override
    public void onGoHome() {
        activity.goBackHome();
    }
}
