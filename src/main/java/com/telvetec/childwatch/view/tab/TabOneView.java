package com.telvetec.childwatch.view.tab;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telvetec.childwatch.R;

/**
 * One tab of the home tab bar: android:drawableTop (a state list: selected or not) over
 * android:text, and a red count in the corner.
 */
public class TabOneView extends FrameLayout {

    private final TextView label;
    private final TextView redHot;

    public TabOneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_tab_one_view, this);
        label = (TextView) findViewById(R.id.tv_tab_label);
        redHot = (TextView) findViewById(R.id.tv_tab_red_hot);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text, android.R.attr.drawableTop});
        label.setText(a.getText(0));
        label.setCompoundDrawablesWithIntrinsicBounds(null, a.getDrawable(1), null, null);
        a.recycle();
    }

    public void setTabRedHotVisibility(int visibility, String count) {
        redHot.setText(count);
        redHot.setVisibility(visibility);
    }

    /** How far this tab is selected while the pages move, 0 to 1. */
    void setSelectedOffset(float offset) {
        label.setAlpha(0.5f + offset / 2);
    }
}
