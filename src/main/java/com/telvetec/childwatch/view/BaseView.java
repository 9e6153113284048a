package com.telvetec.childwatch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/** Base of the views that inflate their own layout into themselves (TrackView). */
public abstract class BaseView extends FrameLayout {

    protected Context mContext;

    protected LayoutInflater mLayoutInflater;

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }
}
