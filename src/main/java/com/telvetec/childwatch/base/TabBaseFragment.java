package com.telvetec.childwatch.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.view.TitleBar;
import com.telvetec.childwatch.view.dialog.WaitDialog;

import de.greenrobot.event.EventBus;

/**
 * Base of the home tabs: a TitleBar over a ViewStub that the tab fills in fragmentView(). The
 * pager may destroy and recreate the view, and fragmentView() runs once per created view, after
 * onViewCreated, before the fragment registers with the EventBus.
 */
public abstract class TabBaseFragment extends Fragment {

    protected Context mContext;

    protected LayoutInflater layoutInflater;

    protected TitleBar titlebar;

    protected ViewStub mViewStub;

    private View mProgress;

    private WaitDialog waitDialog;

    private boolean showTitle = true;

    /** Fills the tab: inflates mViewStub and binds the views. */
    public abstract void fragmentView();

    public abstract void errorViewListener();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_tab_base, container, false);
        titlebar = (TitleBar) view.findViewById(R.id.title_bar);
        titlebar.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        mViewStub = (ViewStub) view.findViewById(R.id.tab_stub);
        mProgress = view.findViewById(R.id.tab_progress);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentView();
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(Object event) {
    }

    /** A new dialog, not shown yet (MobileClient shows it); an earlier one is hidden. */
    public WaitDialog createWaitDialog(String msg) {
        hideWaitDialog();
        waitDialog = new WaitDialog(getActivity(), msg);
        return waitDialog;
    }

    public void hideWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    public void hideProgress() {
        mProgress.setVisibility(View.GONE);
    }

    public void showTitleBar(boolean show) {
        showTitle = show;
        if (titlebar != null) {
            titlebar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** Called when the user turns to this tab (not for the first tab). */
    public void onTabSelected() {
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        hideWaitDialog();
        super.onDestroyView();
    }
}
