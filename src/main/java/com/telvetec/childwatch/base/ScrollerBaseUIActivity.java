package com.telvetec.childwatch.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.view.DragScrollView;
import com.telvetec.childwatch.view.TitleBar;

import de.greenrobot.event.EventBus;

/**
 * Base of the plain screens: a TitleBar over a scroll container (parentScrollView) whose
 * layout_subview holds the screen's own view (addMainView). Registers with the EventBus for its
 * subclasses, which override onEventMainThread (BaseUIActivity's).
 */
public class ScrollerBaseUIActivity extends BaseUIActivity {

    protected TitleBar mTitleBar;

    protected LayoutInflater mInflater;

    protected DragScrollView parentScrollView;

    private ViewGroup mSubView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scroller_base;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = getLayoutInflater();
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        parentScrollView = (DragScrollView) findViewById(R.id.parent_scroll_view);
        mSubView = (ViewGroup) findViewById(R.id.layout_subview);
        EventBus.getDefault().register(this);
    }

    public void addMainView(View view) {
        mSubView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The title bar's back button acts as the back key (subclasses may override onBackPressed). */
    public void backListener() {
        addBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void addBackListener(View.OnClickListener listener) {
        mTitleBar.setBackListener(listener);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
