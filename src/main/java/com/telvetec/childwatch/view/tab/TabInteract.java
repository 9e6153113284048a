/*
 * Supplies a new TabInteractFragment each time getBTFragment is called.
 */
package com.telvetec.childwatch.view.tab;

import com.telvetec.childwatch.base.FragmentOper;

public class TabInteract extends FragmentOper {

    @Override
    public TabInteractFragment getBTFragment() {
        return new TabInteractFragment();
    }

}
