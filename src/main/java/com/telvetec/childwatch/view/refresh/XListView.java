/*
 * Extends ListView with a hint header and footer and turns vertical drags into refresh and
 * load-more calls on IXListViewListener. onTouchEvent compares the finger's travel since
 * ACTION_DOWN with mPullDistance. The list registers itself as its own scroll listener to
 * auto-load at the bottom, and forwards scroll events to the listener the caller sets.
 * mPullRefreshing and mPullLoading block repeat calls until stopRefresh or stopLoadMore is called.
 */
package com.telvetec.childwatch.view.refresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvetec.childwatch.R;

/**
 * Smallest own version of the public XListView widget (no Maven Central artifact): a ListView whose
 * header asks to pull down (refresh) and whose footer asks to pull up (load more).
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** A scroll listener that is also told while the user drags the list. */
    public interface OnXScrollListener extends OnScrollListener {
        void onXScrolling(View view);
    }

    private IXListViewListener mListener;
    /**
     * Holds the caller's scroll listener, because the list's real scroll listener is always this
     * object.
     */
    private OnScrollListener mScrollListener;
    private TextView mHeader;
    private TextView mFooter;
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad = true;
    private boolean mEnableAutoLoad = true;
    private boolean mPullRefreshing;
    private boolean mPullLoading;
    private String mRefreshTime;
    private float mDownY;
    private final int mPullDistance;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sixty dp converted to pixels; for example, density 2 gives 120 px.
        mPullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
        mHeader = hintView(context);
        mFooter = hintView(context);
        // Header and footer are added as non-selectable rows, so item clicks are not reported for
        // them.
        addHeaderView(mHeader, null, false);
        addFooterView(mFooter, null, false);
        // Calls super directly, because this class's setOnScrollListener override only stores the
        // caller's listener.
        super.setOnScrollListener(this);
        resetHeader();
        resetFooter();
    }

    private static TextView hintView(Context context) {
        TextView v = new TextView(context);
        v.setGravity(Gravity.CENTER);
        v.setPadding(0, 12, 0, 12);
        v.setTextColor(Color.GRAY);
        return v;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        mHeader.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooter.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setAutoLoadEnable(boolean enable) {
        mEnableAutoLoad = enable;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setRefreshTime(String time) {
        mRefreshTime = time;
        resetHeader();
    }

    public void stopRefresh() {
        mPullRefreshing = false;
        resetHeader();
    }

    public void stopLoadMore() {
        mPullLoading = false;
        resetFooter();
    }

    private void resetHeader() {
        String hint = getContext().getString(R.string.xlistview_header_hint_normal);
        // With a refresh time set, the hint gains a second line showing it.
        if (mRefreshTime != null) {
            hint += "\n" + getContext().getString(R.string.xlistview_header_last_time, mRefreshTime);
        }
        mHeader.setText(hint);
    }

    private void resetFooter() {
        mFooter.setText(R.string.xlistview_footer_hint_normal);
    }

    /** Shows the refreshing header and calls onRefresh. */
    public void startRefreshing() {
        // Returns while refreshing, so the flag must be cleared by stopRefresh before another
        // refresh can start.
        if (!mEnablePullRefresh || mPullRefreshing) {
            return;
        }
        mPullRefreshing = true;
        mHeader.setText(R.string.xlistview_header_loading);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooter.setText(R.string.xlistview_footer_loading);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging is reported to the caller only if its listener implements
                // OnXScrollListener.
                if (mScrollListener instanceof OnXScrollListener) {
                    ((OnXScrollListener) mScrollListener).onXScrolling(this);
                }
                // At the top, the header switches to the ready hint once the finger has travelled
                // farther down than mPullDistance.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0) {
                    mHeader.setText(ev.getRawY() - mDownY > mPullDistance
                            ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
                }
                break;
            case MotionEvent.ACTION_UP:
                float dy = ev.getRawY() - mDownY;
                // Raw screen y is used, so the distance is measured from the ACTION_DOWN point
                // whatever the list scrolls.
                if (dy > mPullDistance && getFirstVisiblePosition() == 0) {
                    startRefreshing();
                } else if (dy < -mPullDistance && getLastVisiblePosition() >= getCount() - 1) {
                    startLoadMore();
                } else if (!mPullRefreshing) {
                    resetHeader();
                }
                break;
        }
        // Returning to super keeps the normal list scrolling. The pull is only measured, and the
        // list does not stretch.
        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stores the listener instead of replacing the list's own scroll handling.
        mScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads when the last row, counting the footer, is visible. The adapter returned by
        // getAdapter counts the header and footer, so the check requires at least one real row,
        // and an empty list does not trigger a load.
        if (mEnableAutoLoad && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && getAdapter() != null && getAdapter().getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
