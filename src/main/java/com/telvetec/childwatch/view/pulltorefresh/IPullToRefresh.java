package com.telvetec.childwatch.view.pulltorefresh;

import com.telvetec.childwatch.view.refresh.XListView;

/**
 * A list that refreshes when pulled down and loads more when pulled up.
 */
public interface IPullToRefresh {

    /** XListView's listener, under the name PullToRefreshListView's callers use. */
    interface OnRefreshListener extends XListView.IXListViewListener {
    }
}
