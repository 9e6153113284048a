package com.telvetec.childwatch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView whose dragging can be switched off, so that a child (a swiped list row, an emoji
 * pager) keeps the gesture.
 */
public class DragScrollView extends ScrollView {

    private boolean drag = true;

    public DragScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrag(boolean drag) {
        this.drag = drag;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return drag && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return drag && super.onTouchEvent(ev);
    }
}
