package com.telvetec.childwatch.amap.activity.safezone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.BaseUIActivity;
import com.telvetec.childwatch.view.TitleBar;

/**
 * Base of the map screens: the title bar over a container that does not scroll (a map in a
 * ScrollView would lose its gestures). Subclasses add their view with addMainView.
 */
public class SafeZoneActivity extends BaseUIActivity {

    protected TitleBar mTitleBar;

    protected LayoutInflater mInflater;

    private ViewGroup mContainer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_safe_zone_base;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = getLayoutInflater();
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mContainer = (ViewGroup) findViewById(R.id.safe_zone_container);
    }

    protected void addMainView(View view) {
        mContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The title bar's back button acts as the back key. */
    protected void backListener() {
        addBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    protected void addBackListener(View.OnClickListener listener) {
        mTitleBar.setBackListener(listener);
    }
}
