/*
 * Inflates a layout with two clickable items and sends their taps to one listener. The school item
 * calls onGoSchool; every other click calls onGoHome.
 */
package com.telvetec.childwatch.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.view.listener.ITimeHelperToolsBarListener;

/**
 * The day-track toolbar: the way to school and the way home.
 */
public class TimeHelperToolsBar extends LinearLayout implements View.OnClickListener {
    private ITimeHelperToolsBarListener listener;

    public TimeHelperToolsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_timehelper_toolsbar, this);
        // The bar itself handles the clicks of both items, and onClick tells them apart by view
        // id.
        findViewById(R.id.item_go_school).setOnClickListener(this);
        findViewById(R.id.item_go_home).setOnClickListener(this);
    }

    public void setITimeHelperToolsBarListener(ITimeHelperToolsBarListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped while no listener is set.
        if (listener == null) {
            return;
        }
        // Any id other than item_go_school falls through to onGoHome, so a third item registered
        // here would trigger it as well.
        if (v.getId() == R.id.item_go_school) {
            listener.onGoSchool();
        } else {
            listener.onGoHome();
        }
    }
}
