/*
 * Builds a horizontal settings row in code. The label's text is read from the android:text
 * attribute, and weight 1 stretches the label over the free space, which pushes the ">" arrow to
 * the end.
 */
package com.telvetec.childwatch.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A clickable settings row: its label (android:text) and an arrow.
 */
public class SettingItemView extends LinearLayout {

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // Padding is in raw pixels, not dp.
        setPadding(24, 0, 24, 0);
        setClickable(true);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        TextView label = new TextView(context);
        label.setText(a.getText(0));
        // The TypedArray must be recycled once it has been read. Index 0 is android.R.attr.text,
        // the only attribute requested.
        a.recycle();
        addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView arrow = new TextView(context);
        arrow.setText(">");
        addView(arrow);
    }
}
