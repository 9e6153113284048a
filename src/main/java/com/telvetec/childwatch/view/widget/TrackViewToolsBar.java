/*
 * A toolbar widget that inflates a layout holding a now-position button, a loading image over it,
 * a call button and a "more" button. The two position views send clicks to a NowPosListener built
 * around this toolbar, while call and more go through onClick here. Public flags isPos,
 * isWaitingPosReply, isCallWaiting and lastPosTime are shared with outside code: resetStateByCode
 * clears them by message code, and checkNetAndStartPos sets isPos only when nothing is in
 * progress. The two visibility setters swap the loading image and the position button.
 */
package com.telvetec.childwatch.view.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.home.WatchSettingActivity;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.utils.NetUtils;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.LoadingImageView;
import com.telvetec.childwatch.view.listener.ITrackViewToolsBarListener;
import com.telvetec.childwatch.view.listener.NowPosListener;

public class TrackViewToolsBar extends LinearLayout implements
        View.OnClickListener {
    public Context mContext;
    public long lastPosTime;
    public boolean isPos;
    private View.OnClickListener nowPosListener;
    public boolean isWaitingPosReply;
    public boolean isCallWaiting;
    private ToolbarButton nowPos;
    private ToolbarButton mCall;
    public ITrackViewToolsBarListener iToolsVarListener;
    private LoadingImageView mLoadingImageView;


    public TrackViewToolsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        isPos = false;
        // The listener is built before initView so the position and loading views get a real
        // handler when initView attaches it.
        nowPosListener = new NowPosListener(this);
        initView();
    }


    public void initView() {
        ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_trackview_toolsbar, this);
        mLoadingImageView = (LoadingImageView) findViewById(R.id.item_nowpos_loading);
        // The loading image shares the position button's listener, so a click while loading
        // reaches the same handler.
        mLoadingImageView.setOnClickListener(nowPosListener);
        nowPos = (ToolbarButton) findViewById(R.id.item_nowpos);
        nowPos.setOnClickListener(nowPosListener);
        mCall = (ToolbarButton) findViewById(R.id.item_call);
        mCall.setOnClickListener(this);
        findViewById(R.id.item_more).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Only the call and more ids act here; the position views never reach this method because
        // they use the other listener.
        switch (v.getId()) {
            case R.id.item_call:
                call();
                break;
            case R.id.item_more:
                toMoreActivity();
                break;
        }
    }

    private void toMoreActivity() {
        Intent intent = new Intent(mContext, WatchSettingActivity.class);
        // The next step casts mContext to Activity, so the widget must be inflated in an Activity
        // context or the cast throws ClassCastException.
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.push_left_acc, 0);
    }

    public void call() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        long number = LitePalHelper.getCurLoginWatch().getNumber();
        // The number is checked by digit count: a stored 0 becomes "0", which has length 1, so the
        // toast shows and no call is made.
        if (String.valueOf(number).trim().length() != 11) {
            ToastUtils.showShort(mContext.getString(R.string.mobile_number_or_watch_id_is_null));
            return;
        } else {
            LogUtils.i("打电话啦,号码是:" + number);
            Uri data = Uri.parse("tel:" + number);
            intent.setData(data);
            // Without CALL_PHONE granted, no call starts, and no permission request is made here.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
                mContext.startActivity(intent);
            }
        }
    }


    private void selectNowPos() {
        nowPos.setSelected(true);
    }

    private void deselectNowPos() {
        nowPos.setSelected(false);
    }

    private void deselectCall() {
        mCall.setSelected(false);
    }

    /**
     * Each code clears only its own flag, but lastPosTime is reset to 0 for every code, including
     * codes not listed.
     */
    public void resetStateByCode(int messgaeCode) {
        if (messgaeCode == 15) {
            isPos = false;
            deselectNowPos();
        } else if (messgaeCode == 16) {
            isWaitingPosReply = false;
        } else if (messgaeCode == 22) {
            isCallWaiting = false;
            deselectCall();
        }
        lastPosTime = 0;
    }

    /**
     * 检查网络并标记为定位中
     */
    public void checkNetAndStartPos(int icon, int positonResId) {
        // With no network, only the toast shows and all flags stay as they were.
        if (!NetUtils.isNetConnected(mContext)) {
            ToastUtils.showShortToast(mContext, R.string.error_code_10_);
        } else if (icon == 15 &&
                !isPos &&
                !isWaitingPosReply &&
                !isCallWaiting) {
            // Only icon 15 with no position, reply or call in progress marks positioning; any
            // other case changes nothing.
            isPos = true;
        }
    }


    private void startPosRequest(String mode) {
        beginPosRequest(nowPos, 15, mode);
    }

    private void beginPosRequest(View view, int watch_order15_pos, String mode) {
        isPos = true;
        // The time is taken 15000 ms before now on the monotonic boot clock, e.g. 100000 gives
        // 85000.
        lastPosTime = SystemClock.elapsedRealtime() - 15000;
        selectNowPos();
    }


    public View getCallButtonView() {
        return mCall;
    }

    public int getPosItemHeight() {
        // The measured height is 0 until the first layout pass has run.
        return mCall.getMeasuredHeight();
    }

    public ITrackViewToolsBarListener getTrackViewToolsBarListener() {
        return iToolsVarListener;
    }

    public void setTrackViewToolsBarListener(ITrackViewToolsBarListener listenr) {
        this.iToolsVarListener = listenr;
    }

    public void setmLoadingImageViewHidden() {
        // INVISIBLE keeps the hidden view's space, so the two views can swap in place.
        mLoadingImageView.setVisibility(INVISIBLE);
        nowPos.setVisibility(VISIBLE);
    }

    public void setmLoadingImageViewShown() {
        // The mask animation starts before the image becomes visible.
        mLoadingImageView.startMaskAnim();
        mLoadingImageView.setVisibility(VISIBLE);
        nowPos.setVisibility(INVISIBLE);
    }
}
