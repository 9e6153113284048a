package com.telvetec.childwatch.view.tab;

import android.view.View;

public interface ITabClickListener {
    /** curTabId: the tab's position in the tab bar; viewId: its view id. */
    void tabClick(View view, int curTabId, int viewId);
}
