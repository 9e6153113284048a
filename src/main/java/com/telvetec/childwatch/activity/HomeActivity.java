/*
 * Main screen after login, built on HomeBaseUiActivity's fragment set. On creation it shows every
 * fragment's title bar and registers with AppManager. It then wires the text-to-speech controller
 * as the navigation listener, requests fresh data for the current watch and starts the network
 * listener service. GPS from navigation is stopped on each resume. Back sends the task to the
 * background instead of closing it, and onDestroy releases the navigation and speech singletons.
 */
package com.telvetec.childwatch.activity;

import android.os.Bundle;

import com.amap.api.navi.AMapNavi;
import com.telvetec.childwatch.AppManager;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.FragmentOper;
import com.telvetec.childwatch.base.HomeBaseUiActivity;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.service.NetConnStateListenerService;
import com.telvetec.childwatch.utils.MyTextUtils;
import com.telvetec.childwatch.utils.TTSController;

public class HomeActivity extends HomeBaseUiActivity {


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each entry of the inherited mSpareArray is cast to FragmentOper, so every item placed
        // there must implement it.
        for (int i = 0;i<mSpareArray.size();i++){
            ((FragmentOper) mSpareArray.get(i)).showTitleBar(true);
        }
        AppManager.getAppManager().addActivity(this);
        TTSController mTtsManager = TTSController.getInstance(this);
        mTtsManager.init();
        mAMapNavi = AMapNavi.getInstance(this);
        mAMapNavi.setAMapNaviListener(mTtsManager);
        getLatestData();
        startNetListenerService();
        setGuidResID(new int[]{R.mipmap.guide_home_01,R.mipmap.guide_home_02});
    }

    private void getLatestData(){
        // Without a stored watch number nothing is sent. Otherwise the number string is parsed to
        // a long and sent with the current watch id as a non-bind login, with null for the dialog.
        String IMEICode = LitePalHelper.getCurWatchNumber();
        if (!MyTextUtils.isEmpty(IMEICode)){
            final SmartWatch.Protocols login = ProtocolHelper.initRegOrLogin(false,LitePalHelper.getCurWatchId(),
                    null,Long.parseLong(IMEICode),0,0);
            MobileClient.send(login, mBaseActivity,null);
        }
    }

    private void startNetListenerService(){
        startService(NetConnStateListenerService.openNetConnStateListenerService(mBaseActivity));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAMapNavi.stopGPS();
    }

    AMapNavi mAMapNavi;

    @Override
    public void onBackPressed() {
        // With false, the task is moved back only when this activity is the task's root, and the
        // activity itself is not finished.
        moveTaskToBack(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The singletons are fetched again rather than through the field, and speech is stopped
        // before the controller is destroyed.
        AMapNavi.getInstance(this).destroy();
        TTSController.getInstance(this).stopSpeaking();
        TTSController.getInstance(this).destroy();
    }

}
