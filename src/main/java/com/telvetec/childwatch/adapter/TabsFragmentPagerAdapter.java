package com.telvetec.childwatch.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.telvetec.childwatch.base.FragmentOper;

/**
 * The home pages: page i is the fragment of the FragmentOper at i. The fragments keep the
 * adapter's tags ("android:switcher:<pager id>:<i>"), which HomeBaseUiActivity looks up.
 */
public class TabsFragmentPagerAdapter extends FragmentPagerAdapter {

    private final SparseArray tabs;

    public TabsFragmentPagerAdapter(FragmentManager fm, SparseArray tabs) {
        super(fm);
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        return ((FragmentOper) tabs.get(position)).getFragment();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }
}
