package com.telvetec.childwatch.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A tool bar button of the home map: its icon (android:drawableTop) over its label. */
public class ToolbarButton extends TextView {

    public ToolbarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
