/*
 * System settings screen that routes taps on its rows to the offline map, feedback and about
 * screens, and to an update check. The logout button opens a confirmation dialog. On confirm, the
 * dialog gathers the ids of the locally stored watches other than the current one and sends them
 * in a bind/unbind protocol. When a WatchEvent arrives, the screen hides the wait dialog and
 * closes.
 */
package com.telvetec.childwatch.activity.settings.syssetting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.settings.syssetting.feedback.FeedbackActivity;
import com.telvetec.childwatch.activity.settings.syssetting.offlinemap.OfflineMapActivity;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.eventbus.WatchEvent;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.utils.UpdateUtils;
import com.telvetec.childwatch.view.SettingItemView;
import com.telvetec.childwatch.view.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 系统设置页面
 */
public class SystemSettingActivity extends ScrollerBaseUIActivity implements View.OnClickListener {

    SettingItemView offlineMap;
    SettingItemView feedBack;
    SettingItemView checkRefresh;
    SettingItemView aboutUs;
    Button exitLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle(getString(R.string.syssetting));
        backListener();

        View mainView = mInflater.inflate(R.layout.activity_syssetting, null);
        addMainView(mainView);

        initView(mainView);
    }

    private void initView(View mainView) {
        offlineMap = (SettingItemView) mainView.findViewById(R.id.layout_offline_map);
        offlineMap.setOnClickListener(this);
        feedBack = (SettingItemView) mainView.findViewById(R.id.layout_feedback);
        feedBack.setOnClickListener(this);
        checkRefresh = (SettingItemView) mainView.findViewById(R.id.layout_checkrefresh);
        checkRefresh.setOnClickListener(this);
        aboutUs = (SettingItemView) mainView.findViewById(R.id.layout_about);
        aboutUs.setOnClickListener(this);
        exitLogin = (Button) mainView.findViewById(R.id.btn_exit_login);
        // The activity itself is the single click listener, and onClick tells the views apart by
        // their ids.
        exitLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every view registered in initView has a case; unknown ids fall through to default and do
        // nothing.
        switch (v.getId()) {
            case R.id.layout_offline_map: //离线地图
                toOfflineMapActivity(mBaseActivity);
                break;
            case R.id.layout_feedback: //意见反馈
                tofeedBackActivity(mBaseActivity);
                break;
            case R.id.layout_checkrefresh: //检验更新
                // The false flag is passed to UpdateUtils.checkUpdate as its first argument; what
                // it controls is decided inside UpdateUtils.
                UpdateUtils.checkUpdate(false, mBaseActivity);
                break;
            case R.id.layout_about: //关于我们
                toAboutUsActivity(mBaseActivity);
                break;
            case R.id.btn_exit_login: //退出登录
                // Despite the button's label, this only opens the unbind confirmation dialog.
                unbindMeWithWatch();
                break;
            default:
                break;
        }
    }

    /**
     * 跳转到离线地图页面
     */
    public void toOfflineMapActivity(Activity from) {
        Intent intent = new Intent(from, OfflineMapActivity.class);
        from.startActivity(intent);
        from.overridePendingTransition(R.anim.push_left_acc, 0);
    }

    /**
     * 跳转到意见反馈
     */
    public void tofeedBackActivity(Activity from) {
        Intent intent = new Intent(from, FeedbackActivity.class);
        from.startActivity(intent);
        from.overridePendingTransition(R.anim.push_left_acc, 0);
    }

    /**
     * 跳转到关于我们
     */
    public void toAboutUsActivity(Activity from) {
        Intent intent = new Intent(from, AboutusActivity.class);
        from.startActivity(intent);
        from.overridePendingTransition(R.anim.push_left_acc, 0);
    }

    /**
     * 弹出对话框，确定是否解绑同手表
     */
    private void unbindMeWithWatch() {
        final CommonDialog dialog = new CommonDialog(mBaseActivity);
        dialog.setTitle(getString(R.string.alert));
        dialog.setMessage(getString(R.string.unbind_with_cur_watch));
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Takes every Watch row whose local id is greater than 1, because the row with id
                // 1 is read as the current watch.
                List<Watch> watches = DataSupport
                        .where("id>?", "1")
                        .find(Watch.class);
                Watch curWatch = DataSupport.find(Watch.class, 1L);
                List<Long> idlist = new ArrayList<>();
                for (Watch watch : watches) {
                    // Drops rows that carry the current watch's id. For example, if row 1 holds
                    // watchId 100 and rows 2 and 3 hold 200 and 100, only 200 is kept.
                    if (curWatch.getWatchId() != watch.getWatchId()) {
                        idlist.add(watch.getWatchId());
                    }
                }
                // Copies the boxed list into the primitive long array that initBindOrUnbindWatch
                // takes; with no other watches the array is empty.
                long[] ids = new long[idlist.size()];
                for (int i = 0; i < idlist.size(); i++) {
                    ids[i] = idlist.get(i);
                }
                SmartWatch.Protocols protocol = ProtocolHelper.initBindOrUnbindWatch(ids);
                // The reply comes back as a WatchEvent handled in onEventMainThread.
                MobileClient.send(protocol, mBaseActivity,
                        creatWaitDialog(getString(R.string.operation_unbinding)));
                dialog.dismiss();
            }
        });

        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Cancelling or tapping outside sends nothing.
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public void onEventMainThread(Object obj) {
        // Any WatchEvent closes the screen without checking for success, and other events are
        // ignored because super is not called.
        if (obj instanceof WatchEvent) {
            hideWaitDialog();
            onBackPressed();
        }
    }
}
