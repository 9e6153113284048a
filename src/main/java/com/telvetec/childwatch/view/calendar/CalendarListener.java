package com.telvetec.childwatch.view.calendar;

import android.view.View;

/**
 * Shows the chosen day in the title and hands it to the title's listener.
 */
public class CalendarListener implements View.OnClickListener {
    private CalendarTitleView titleView;

    public CalendarListener(CalendarTitleView titleView) {
        this.titleView = titleView;
    }

    @Override
    public void onClick(View v) {
        titleView.setTitle();
        if (titleView.calendarListener != null) {
            titleView.calendarListener.onCalendarclick(titleView.mCalerdar);
        }
    }
}
