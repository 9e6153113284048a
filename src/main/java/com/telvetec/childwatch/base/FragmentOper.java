package com.telvetec.childwatch.base;

import android.support.v4.app.Fragment;

/**
 * One home tab: makes its TabBaseFragment once (getBTFragment) and passes the home screen's calls
 * on to it.
 */
public abstract class FragmentOper {

    private TabBaseFragment mFragment;

    private boolean showTitleBar = true;

    public abstract TabBaseFragment getBTFragment();

    /** The pager adapter's fragment for this tab, made on the first call. */
    public TabBaseFragment getFragment() {
        if (mFragment == null) {
            mFragment = getBTFragment();
            mFragment.showTitleBar(showTitleBar);
        }
        return mFragment;
    }

    /** Takes over the fragment the FragmentManager restored (null on a fresh start). */
    public void parseBTabFragment(Fragment fragment) {
        if (fragment instanceof TabBaseFragment) {
            mFragment = (TabBaseFragment) fragment;
            mFragment.showTitleBar(showTitleBar);
        }
    }

    /** May come before the fragment exists: it is applied when the fragment is made. */
    public void showTitleBar(boolean show) {
        showTitleBar = show;
        if (mFragment != null) {
            mFragment.showTitleBar(show);
        }
    }

    public void onTabSelected() {
        if (mFragment != null) {
            mFragment.onTabSelected();
        }
    }
}
