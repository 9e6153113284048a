/*
 * Returns a new TabMsgFragment on every getBTFragment call, for FragmentOper.
 */
package com.telvetec.childwatch.view.tab;

import com.telvetec.childwatch.base.FragmentOper;

public class TabMsg extends FragmentOper {

    @Override
    public TabMsgFragment getBTFragment() {
        return new TabMsgFragment();
    }

}
