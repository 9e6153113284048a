package com.telvetec.childwatch.view.swipemenulistview;

/**
 * Fills the swipe menu of a row (SwipeMenuListView.setMenuCreator).
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
