/*
 * Shows the logged-in watch's profile from the local store and lets the user change its nickname,
 * gender, age, weight and height before sending the whole profile to the server. The stored watch
 * is loaded once in onCreate to fill the form; when none is found, the form is neither filled nor
 * wired. On confirm, submit reloads the watch, merges the edited fields with the stored values the
 * form does not edit, and sends an update protocol behind a wait dialog. The later WatchEvent
 * hides the dialog and reports the result.
 */
package com.telvetec.childwatch.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.eventbus.WatchEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.utils.AvatarUrlUtil;
import com.telvetec.childwatch.utils.PicassoUtils;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.roundview.RoundedImageView;

public class WatchInfoSetActivity extends ScrollerBaseUIActivity implements View.OnClickListener {

    /**
     * The boy and girl images act as a two-way toggle; their selected state is what submit reads
     * as the gender.
     */
    private ImageView ivWatchSexBoy,ivWatchSexGirl;
    private EditText etWatchNickname,etWatchAge,etWatchWeight,etWatchHeight;
    /**
     * Snapshot used only to fill the form; submit reads the store again instead of using it.
     */
    private Watch curLoginWatch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle(getString(R.string.watchinfo));
        backListener();
        View view = mInflater.inflate(R.layout.activity_watch_info_set,null);
        addMainView(view);
        curLoginWatch = LitePalHelper.getCurLoginWatch();
        // With no logged-in watch, initView is skipped, so no click listeners are attached and the
        // widget fields stay null.
        if(curLoginWatch != null) initView(view);
    }

    private void initView(View view) {
        initAvatar(view);
        ((TextView) view.findViewById(R.id.tv_watch_number)).setText(String.valueOf(curLoginWatch.getNumber()));
        ivWatchSexBoy = (ImageView) view.findViewById(R.id.iv_watch_sex_boy);
        ivWatchSexBoy.setOnClickListener(this);
        ivWatchSexGirl = (ImageView) view.findViewById(R.id.iv_watch_sex_girl);
        ivWatchSexGirl.setOnClickListener(this);
        // Gender code 1 selects boy and 2 selects girl; any other stored value leaves both
        // unselected.
        ivWatchSexBoy.setSelected(curLoginWatch.getGender() == 1);
        ivWatchSexGirl.setSelected(curLoginWatch.getGender() == 2);
        view.findViewById(R.id.iv_cancel).setOnClickListener(this);
        view.findViewById(R.id.iv_ok).setOnClickListener(this);
        etWatchNickname = (EditText) view.findViewById(R.id.et_watch_nickname);
        etWatchNickname.setText(curLoginWatch.getNickName());
        etWatchAge = (EditText) view.findViewById(R.id.et_watch_age);
        // Numeric values are shown through String.valueOf, so a stored zero appears as "0" rather
        // than as a blank box.
        etWatchAge.setText(String.valueOf(curLoginWatch.getAge()));
        etWatchWeight = (EditText) view.findViewById(R.id.et_watch_weight);
        etWatchWeight.setText(String.valueOf(curLoginWatch.getWeight()));
        etWatchHeight = (EditText) view.findViewById(R.id.et_watch_height);
        etWatchHeight.setText(String.valueOf(curLoginWatch.getHeight()));
    }

    private void initAvatar(View view) {
        RoundedImageView ivWatchAvatar = (RoundedImageView) view.findViewById(R.id.iv_watch_avatar);
        // The avatar URL is built from the watch id, not from the stored avatar field.
        PicassoUtils.showImage(mBaseActivity, AvatarUrlUtil.getWatchAvatarUrl(curLoginWatch.getWatchId()), ivWatchAvatar);
    }


    @Override
    public void onClick(View view) {
        // Only these four ids are registered with this listener in initView.
        switch (view.getId()) {
            case R.id.iv_watch_sex_boy:
                ivWatchSexBoy.setSelected(true);
                ivWatchSexGirl.setSelected(false);
                break;
            case R.id.iv_watch_sex_girl:
                ivWatchSexBoy.setSelected(false);
                ivWatchSexGirl.setSelected(true);
                break;
            case R.id.iv_cancel:
                // Cancel leaves without sending anything or saving edits locally.
                onBackPressed();
                break;
            case R.id.iv_ok:
                submit();
                break;
        }

    }

    private void submit() {
        // Read again so that unedited values such as location, battery and grade are the latest
        // stored ones. A missing watch shows a fixed error toast instead.
        Watch watch = LitePalHelper.getCurLoginWatch();
        if(watch == null) {
            ToastUtils.showLongToast(mBaseActivity, "数据错误,稍候再试!");
            return;
        }
        long watchId =  watch.getWatchId();
        String nickname = etWatchNickname.getText().toString().trim();
        long number = watch.getNumber();
        int locationType = watch.getLocationType();
        double lon = watch.getLon();
        double lat = watch.getLat();
        int battery = watch.getBattery();
        // An empty box sends 0: "" is replaced by "0", which parses to 0, while " 12 " trims to
        // "12" and parses to 12. Height and weight below follow the same rule.
        int age = Integer.parseInt(etWatchAge.getText().toString().trim().equals("") ? "0" : etWatchAge.getText().toString().trim());
        int grade = watch.getGrade();
        String avatar = watch.getAvatar();
        // Sends 0 when neither image is selected, which only happens if the stored gender was
        // neither 1 nor 2 and the user tapped neither.
        int gender = ivWatchSexBoy.isSelected() ? 1 : (ivWatchSexGirl.isSelected() ? 2 : 0);
        int height = Integer.parseInt(etWatchHeight.getText().toString().trim().equals("") ? "0": etWatchHeight.getText().toString().trim());
        int weight = Integer.parseInt(etWatchWeight.getText().toString().trim().equals("") ? "0": etWatchWeight.getText().toString().trim());

        // All arguments are positional, so their order must match initUpWatchInfo's parameter
        // list.
        SmartWatch.Protocols protocols =
                ProtocolHelper.initUpWatchInfo(watchId, nickname, number, locationType, lon, lat, battery, age, grade, avatar, gender, height, weight);
        MobileClient.send(protocols, mBaseActivity, creatWaitDialog(getString(R.string.text_hint_submitting)));
    }

    @Override
    public void onEventMainThread(Object event) {
        // The dialog is hidden for every WatchEvent, including unbind events. Unbind events get no
        // toast and leave the screen open.
        if (event instanceof WatchEvent) {
            hideWaitDialog();
            WatchEvent watchEvent = (WatchEvent) event;
            if(watchEvent.isSucceed() && !watchEvent.isUnbind()) {
                ToastUtils.showShortToast(mBaseActivity, getString(R.string.text_sucess));
                onBackPressed();
            } else if(!watchEvent.isSucceed() && !watchEvent.isUnbind()) {
                ToastUtils.showShortToast(mBaseActivity, getString(R.string.text_failed));
            }
        }
    }
}
