/*
 * Returns a new TabMeFragment on every getBTFragment call, for FragmentOper.
 */
package com.telvetec.childwatch.view.tab;

import com.telvetec.childwatch.base.FragmentOper;

public class TabMe extends FragmentOper {
    @Override
    public TabMeFragment getBTFragment() {
        return new TabMeFragment();
    }
}
