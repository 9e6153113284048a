package com.telvetec.childwatch.view.pulltorefresh;

/**
 * A list that refreshes when pulled down and loads more when pulled up.
 */
public interface IPullToRefresh {

    interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    void setOnRefreshListener(OnRefreshListener listener);

    /** Shows the refreshing header and calls onRefresh. */
    void startRefreshing();

    void stopRefresh();

    void stopLoadMore();

    void setPullLoadEnable(boolean enable);
}
