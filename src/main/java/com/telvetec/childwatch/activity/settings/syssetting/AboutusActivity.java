/*
 * About screen that shows the app's version name and code, and opens the app's store listing when
 * the version text is tapped.
 */
package com.telvetec.childwatch.activity.settings.syssetting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.utils.ApkUtils;
import com.telvetec.childwatch.utils.AppUtils;

/**
 * 关于我们
 * @ClassName: AboutusActivity
 */
public class AboutusActivity extends ScrollerBaseUIActivity {

    TextView version;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle(getString(R.string.aboutus));
        backListener();

        View mainView = mInflater.inflate(R.layout.activity_aboutus, null);
        addMainView(mainView);

        initView(mainView);
    }

    private void initView(View mainView) {
        version = (TextView) mainView.findViewById(R.id.tv_version);
        // The version name and version code are both formatted into the version_info string
        // resource, in that order.
        version.setText(getString(R.string.version_info, AppUtils.getVersionName(mBaseActivity), AppUtils.getVersionCode(mBaseActivity)));
        version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the version text hands off to ApkUtils to open this app's listing in an
                // app market.
                ApkUtils.openAppInMarket(mBaseActivity);
            }
        });
    }
}
