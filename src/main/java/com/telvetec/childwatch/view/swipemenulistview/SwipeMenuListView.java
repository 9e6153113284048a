/*
 * Decides for each gesture whether it is a sideways row swipe or a normal list scroll.
 * onInterceptTouchEvent records the down point and row. The first move that goes mostly sideways
 * past the touch slop takes over the gesture; onTouchEvent then scrolls that row and, on release,
 * snaps it open or closed. One row at a time is tracked as open, and a touch on another row or a
 * menu click closes it.
 */
package com.telvetec.childwatch.view.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows slide left to show a menu of buttons (made per row by a SwipeMenuCreator).
 * Own small version of the public SwipeMenuListView widget, which Maven Central does not serve.
 * It sits inside a scroll view, so it measures at its full height.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    /**
     * Per-gesture state: NONE until decided, X for a row swipe, Y once vertical movement passes
     * the slop. Y holds until the next down.
     */
    private static final int TOUCH_STATE_NONE = 0;
    private static final int TOUCH_STATE_X = 1;
    private static final int TOUCH_STATE_Y = 2;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mTouchState;
    private int mTouchPosition;
    private SwipeMenuLayout mTouchView;
    /**
     * The row left open after the last swipe, or null.
     */
    private SwipeMenuLayout mOpenView;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Wrapping here is what makes every row a SwipeMenuLayout; a null adapter clears the list
        // without wrapping.
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(this, adapter));
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    SwipeMenuCreator getMenuCreator() {
        return mMenuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    /**
     * Called by SwipeMenuAdapter on a button tap; the menu closes before the listener runs.
     */
    void onMenuItemClick(int position, SwipeMenu menu, int index) {
        closeMenu();
        if (mOnMenuItemClickListener != null) {
            mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
        }
    }

    private void closeMenu() {
        if (mOpenView != null) {
            mOpenView.close();
            mOpenView = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is passed as AT_MOST a very large size, so ListView measures its rows and
        // takes their full height instead of a bounded one. The shift by 2 keeps the size within
        // the bits a MeasureSpec can carry.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            down(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The swipe can also start here, when moves reach this view directly without
                // passing through interception.
                if (mTouchState == TOUCH_STATE_X || startsSwipe(ev)) {
                    // The offset is how far the finger moved left, plus the menu width if this row
                    // was already open, so dragging right closes it. Example: 200 px menu, open
                    // row, finger 50 px right: -50 + 200 = 150.
                    mTouchView.swipe((int) (mDownX - ev.getX()) + (mTouchView == mOpenView ? mTouchView.getMenuWidth() : 0));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouchState == TOUCH_STATE_X) {
                    mTouchState = TOUCH_STATE_NONE;
                    // Past half the menu width opens. Example: with a 200 px menu, a release at
                    // 120 opens and one at 100 closes.
                    if (mTouchView.getScrollX() > mTouchView.getMenuWidth() / 2) {
                        mTouchView.open();
                        mOpenView = mTouchView;
                    } else {
                        mTouchView.close();
                        mOpenView = null;
                    }
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onSwipeEnd(mTouchPosition);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** Notes the touched row; a touch elsewhere closes an open menu. */
    private void down(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mTouchState = TOUCH_STATE_NONE;
        mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
        // Off any row, pointToPosition gives an invalid position; getChildAt then returns null, so
        // mTouchView is null and no swipe can start.
        View row = getChildAt(mTouchPosition - getFirstVisiblePosition());
        mTouchView = row instanceof SwipeMenuLayout ? (SwipeMenuLayout) row : null;
        if (mOpenView != null && mOpenView != mTouchView) {
            closeMenu();
        }
    }

    /** A move mostly sideways past the touch slop starts a row swipe (the list's own press is cancelled). */
    private boolean startsSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        // A gesture already decided, or a touch off any row, never starts a swipe.
        if (mTouchState != TOUCH_STATE_NONE || mTouchView == null) {
            return false;
        }
        // Vertical movement is checked first, so a gesture past the slop vertically stays a list
        // scroll even if it later moves sideways.
        if (dy > mTouchSlop) {
            mTouchState = TOUCH_STATE_Y;
            return false;
        }
        if (dx <= mTouchSlop || dx < dy) {
            return false;
        }
        mTouchState = TOUCH_STATE_X;
        // The parent is asked not to intercept, and a copied CANCEL is fed to ListView's own
        // handler so that its press and scroll handling for this gesture ends.
        getParent().requestDisallowInterceptTouchEvent(true);
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        if (mOnSwipeListener != null) {
            mOnSwipeListener.onSwipeStart(mTouchPosition);
        }
        return true;
    }
}
