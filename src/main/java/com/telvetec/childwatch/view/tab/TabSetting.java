/*
 * Tab wrapper that gives FragmentOper a new TabSettingFragment on each call.
 */
package com.telvetec.childwatch.view.tab;

import com.telvetec.childwatch.base.FragmentOper;

public class TabSetting extends FragmentOper {
    @Override
    public TabSettingFragment getBTFragment() {
        return new TabSettingFragment();
    }
}
