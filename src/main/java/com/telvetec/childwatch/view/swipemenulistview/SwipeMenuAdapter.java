/*
 * Wraps the list's own adapter so that each row comes back as a SwipeMenuLayout holding the
 * wrapped adapter's view and a menu built by the list's SwipeMenuCreator. Data calls go straight
 * to the wrapped adapter. getView builds or reuses the layout. onItemClick turns a button tap into
 * the list's onMenuItemClick, using the row position that getView last stored on the layout.
 */
package com.telvetec.childwatch.view.swipemenulistview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Wraps the list's adapter: each row becomes a SwipeMenuLayout holding the adapter's view and a menu
 * made by the creator.
 */
class SwipeMenuAdapter implements WrapperListAdapter, SwipeMenuView.OnItemClickListener {

    private final SwipeMenuListView mListView;
    private final ListAdapter mAdapter;

    SwipeMenuAdapter(SwipeMenuListView listView, ListAdapter adapter) {
        mListView = listView;
        mAdapter = adapter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwipeMenuLayout layout;
        // A recycled row is closed first, so a menu left open for another position does not show.
        // Its menu is reused, so the creator runs once per layout rather than once per position,
        // and the wrapped adapter gets the old content view to recycle.
        if (convertView instanceof SwipeMenuLayout) {
            layout = (SwipeMenuLayout) convertView;
            layout.close();
            layout.setContentView(mAdapter.getView(position, layout.getContentView(), parent));
        } else {
            // With no creator the menu has no buttons.
            SwipeMenu menu = new SwipeMenu(mListView.getContext());
            if (mListView.getMenuCreator() != null) {
                mListView.getMenuCreator().create(menu);
            }
            SwipeMenuView menuView = new SwipeMenuView(menu);
            menuView.setOnItemClickListener(this);
            layout = new SwipeMenuLayout(mAdapter.getView(position, null, parent), menuView);
        }
        // Set on every call, reused or new, because a button tap reports this value through
        // SwipeMenuView.getPosition.
        layout.setPosition(position);
        return layout;
    }

    @Override
    public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
        mListView.onMenuItemClick(view.getPosition(), menu, index);
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return mAdapter;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return mAdapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return mAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mAdapter.hasStableIds();
    }

    /**
     * Every row is a SwipeMenuLayout, so one view type is reported whatever the wrapped adapter
     * reports.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return mAdapter.isEmpty();
    }
}
