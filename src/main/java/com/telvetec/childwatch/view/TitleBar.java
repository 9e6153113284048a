package com.telvetec.childwatch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvetec.childwatch.R;

/**
 * The app's own title bar: a back button (hidden until a listener is set), the title text, a
 * centre slot for a custom view, and a right slot (hidden until used).
 */
public class TitleBar extends RelativeLayout {

    private TextView mBack;
    private TextView mTitle;
    private FrameLayout mCenter;
    private RelativeLayout mRight;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_titlebar, this, true);
        mBack = (TextView) findViewById(R.id.titlebar_back);
        mTitle = (TextView) findViewById(R.id.titlebar_title);
        mCenter = (FrameLayout) findViewById(R.id.titlebar_center);
        mRight = (RelativeLayout) findViewById(R.id.titlebar_right);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /** Hides the title text, so that the centre view shows alone. */
    public void titleHide() {
        mTitle.setVisibility(View.GONE);
    }

    /** The view may come from an earlier title bar: it is taken off its old parent first. */
    public void setTitleCenterView(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mCenter.removeAllViews();
        mCenter.addView(view);
    }

    /** Shows the back button, which calls the listener. */
    public void setBackListener(OnClickListener listener) {
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(listener);
    }

    public RelativeLayout getRightLayout() {
        return mRight;
    }

    /** Puts the view into the right slot, shows the slot and sets its click. */
    public void setRightLayoutListener(View view, OnClickListener listener) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        mRight.addView(view, params);
        mRight.setVisibility(View.VISIBLE);
        mRight.setOnClickListener(listener);
    }

    public void setRightViewVisibility(int visibility) {
        mRight.setVisibility(visibility);
    }
}
