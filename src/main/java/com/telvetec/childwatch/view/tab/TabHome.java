/*
 * Returns a new TabHomeFragment on every getBTFragment call, for FragmentOper.
 */
package com.telvetec.childwatch.view.tab;

import com.telvetec.childwatch.base.FragmentOper;

public class TabHome extends FragmentOper {
    @Override
    public TabHomeFragment getBTFragment() {
        return new TabHomeFragment();
    }
}
