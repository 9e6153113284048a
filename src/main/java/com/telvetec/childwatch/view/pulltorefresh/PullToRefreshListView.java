package com.telvetec.childwatch.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.telvetec.childwatch.view.refresh.XListView;

/**
 * An XListView that the code can also set refreshing: pull down refreshes, pull up loads the next page
 * (never on its own while scrolling).
 */
public class PullToRefreshListView extends XListView {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAutoLoadEnable(false);
    }

    public void setOnRefreshListener(IPullToRefresh.OnRefreshListener listener) {
        setXListViewListener(listener);
    }

    /** Back to the top, then refreshes. */
    public void startRefreshingAndScrollBack() {
        setSelection(0);
        startRefreshing();
    }
}
