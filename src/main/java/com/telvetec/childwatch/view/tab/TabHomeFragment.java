/*
 * Shows the watches stored in the local database as a horizontal row of avatars placed in the
 * title bar, and fills the page below with a map layout. Tapping a different watch sends a login
 * request for it through MobileClient and shows a wait dialog. Tapping the last adapter position
 * opens the bind screen instead. Events from the event bus are handled on the main thread: each
 * reloads the watch list through refresh, and an unbind may also log into another watch or return
 * the user to binding.
 */
package com.telvetec.childwatch.view.tab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.telvetec.childwatch.AppManager;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.BindActivity;
import com.telvetec.childwatch.base.TabBaseFragment;
import com.telvetec.childwatch.eventbus.BindOrUnbindWatchEvent;
import com.telvetec.childwatch.eventbus.LoginEvent;
import com.telvetec.childwatch.eventbus.UpdateWatchAvatarEvent;
import com.telvetec.childwatch.eventbus.WatchEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.utils.UpdateUtils;
import com.telvetec.childwatch.view.Popup;
import com.telvetec.childwatch.view.adapter.HomePopAdapter;
import com.telvetec.childwatch.view.horizontallistview.HorizontalListView;

import java.util.List;

public class TabHomeFragment extends TabBaseFragment {
    private Activity mActivity;//上下文

    private HorizontalListView mListView;
    private HomePopAdapter mViewAdapter;
    private List<Watch> mWatchInfos;
    private View headView;

    @Override
    public void fragmentView() {
    }

    @Override
    public void errorViewListener() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be an Activity; otherwise it throws ClassCastException.
        // The activity is needed later for transitions, network sends and the update check.
        mActivity = (Activity) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //绘制手表头像
        if (headView == null) {
            headView = layoutInflater.inflate(R.layout.item_home_head, null);
        }
        mListView = (HorizontalListView) headView.findViewById(R.id.account_list);//手表头像列
        // The adapter gets the list loaded from the local database; later changes go through
        // refresh, which reloads it.
        mWatchInfos = LitePalHelper.findWatchs();
        mViewAdapter = new HomePopAdapter(mContext, mWatchInfos);//手表pop适配器
        mListView.setAdapter(mViewAdapter);
        mListView.setOnItemClickListener(new accountItemOnclickListener());

        //将头像列放置到标题栏中央
        titlebar.setTitleCenterView(headView);
        titlebar.titleHide();

        //内容显示
        View popupView = layoutInflater.inflate(R.layout.popup_home_head, null);
        Popup popup = new Popup(mContext);
        popup.loadView(popupView);

        // 高德地图
        mViewStub.setLayoutResource(R.layout.layout_home_page_view_amap);
        // The map layout fills the stub, and the progress view is hidden right after, because this
        // tab has no request of its own to wait for.
        mViewStub.inflate();
        hideProgress();

        //升级检查
        UpdateUtils.checkUpdate(true, mActivity);
    }

    //手表切换点击事件
    private class accountItemOnclickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter's last position is treated as the bind entry; every other position is a
            // watch avatar.
            if ((mViewAdapter.getCount() - 1) != position) {
                switchWatch(view);
            } else bindWatch();
        }
    }

    //手表切换
    private void switchWatch(View view) {
        // The Watch comes from the tag on the tapped avatar view. If it is already the current
        // login watch, nothing is sent.
        Watch watch = (Watch) view.findViewById(R.id.more_account_headicon).getTag();
        if (watch.getWatchId() != LitePalHelper.getCurLoginWatch().getWatchId()) {
            SmartWatch.Protocols protocol = ProtocolHelper.initRegOrLogin(false, watch.getWatchId(), null, 0, 0, 0);
            // The wait dialog opened here stays up until a LoginEvent arrives, whose branch in
            // onEventMainThread hides it.
            MobileClient.send(protocol, mActivity, createWaitDialog(mActivity.getString(R.string.home_watch_switching)));
        }
    }

    //绑定手表
    private void bindWatch() {
        startActivity(BindActivity.openBindActivity(mContext));
        mActivity.overridePendingTransition(R.anim.push_left_acc, 0);
    }

    @Override
    public void onEventMainThread(Object obj) {
        if (obj instanceof LoginEvent) {
            hideWaitDialog();
            refresh();
        } else if (obj instanceof WatchEvent && ((WatchEvent) obj).isUnbind()) {
            refresh();
            List<Watch> watches = LitePalHelper.findWatchs();
            // No watches remain: the local data is cleared, every activity is finished, and the
            // bind screen opens as the only way forward.
            if (watches.size() == 0) {
                LitePalHelper.clearDB(false, true);
                ToastUtils.showShortToast(mActivity,
                        getString(R.string.unbind_success));
                AppManager.getAppManager().finishAllActivity();
                Intent intent = BindActivity.openBindActivity(mContext);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_left_acc, 0);
            } else {
                // At least one watch remains, so the app logs into the first one in the list
                // returned by the database.
                Watch watch = watches.get(0);
                SmartWatch.Protocols protocol = ProtocolHelper.initRegOrLogin(false, watch.getWatchId(), null, 0, 0, 0);
                MobileClient.send(protocol, mActivity, createWaitDialog(getString(R.string.has_unbind_login_other_watch)));
            }
        } else if (obj instanceof WatchEvent || obj instanceof UpdateWatchAvatarEvent) {
            refresh();
        } else if (obj instanceof BindOrUnbindWatchEvent) {
            this.refresh();
            ToastUtils.showLongToast(mActivity, R.string.invite_success);
        }
    }

    private void refresh() {
        // The list is always re-read from the database, so this reflects any binds, unbinds or
        // avatar changes already stored there.
        mWatchInfos = LitePalHelper.findWatchs();
        // An existing adapter is given the new list. Otherwise a new adapter is created and
        // attached to the row.
        if (mViewAdapter != null)
            mViewAdapter.updateWatchInfo(mWatchInfos);
        else {
            mViewAdapter = new HomePopAdapter(mContext, mWatchInfos);
            mListView.setAdapter(mViewAdapter);
        }
    }

}
