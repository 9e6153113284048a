/*
 * Lays out one list row: the content view at full width and the menu just past its right edge.
 * Scrolling the layout left by up to the menu's width uncovers the buttons. SwipeMenuListView
 * calls swipe, open and close during touches, and SwipeMenuAdapter swaps the content view and
 * position when the row is recycled. Open means only a scroll offset above zero.
 */
package com.telvetec.childwatch.view.swipemenulistview;

import android.view.View;
import android.view.ViewGroup;

/**
 * A list row: the adapter's view, and its menu laid out to the right of it, brought in by scrolling
 * the row to the left.
 */
class SwipeMenuLayout extends ViewGroup {

    private View mContentView;
    private SwipeMenuView mMenuView;
    private int mPosition;

    SwipeMenuLayout(View contentView, SwipeMenuView menuView) {
        super(contentView.getContext());
        mContentView = contentView;
        mMenuView = menuView;
        // The menu gets this back reference so its buttons can read the row's position and open
        // state.
        mMenuView.setLayout(this);
        setLayoutParams(new android.widget.AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        addView(contentView);
        addView(menuView);
    }

    View getContentView() {
        return mContentView;
    }

    /**
     * An unchanged view is left in place; a new one goes in at index 0, ahead of the menu.
     */
    void setContentView(View contentView) {
        if (contentView != mContentView) {
            removeView(mContentView);
            mContentView = contentView;
            addView(contentView, 0);
        }
    }

    int getPosition() {
        return mPosition;
    }

    void setPosition(int position) {
        mPosition = position;
    }

    int getMenuWidth() {
        return mMenuView.getMeasuredWidth();
    }

    /** Shows dx pixels of the menu (kept within 0 and the menu's width). */
    void swipe(int dx) {
        // Example: with a 200 px menu, dx 250 scrolls to 200 and dx -30 scrolls to 0.
        scrollTo(Math.max(0, Math.min(dx, getMenuWidth())), 0);
    }

    boolean isOpen() {
        return getScrollX() > 0;
    }

    void open() {
        scrollTo(getMenuWidth(), 0);
    }

    void close() {
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
        // A fixed height in the content's layout params is used exactly; otherwise the content
        // measures unconstrained. The menu is then given exactly the content's height and its own
        // natural width.
        int childHeightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mContentView.measure(widthMeasureSpec, childHeightSpec);
        int height = mContentView.getMeasuredHeight();
        mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        mContentView.layout(0, 0, width, mContentView.getMeasuredHeight());
        mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), mContentView.getMeasuredHeight());
    }
}
