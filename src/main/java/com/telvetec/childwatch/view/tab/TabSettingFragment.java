/*
 * Builds the settings tab: a header with the phone's avatar, nickname, admin mark and number, all
 * read from LitePalHelper, above a nine-cell grid whose taps open settings screens or send
 * commands to the watch. Tapping the avatar opens a popup to take or pick a photo. The chosen
 * image goes through the system crop screen, is saved to a file and uploaded over HTTP, and then a
 * change notice is sent through MobileClient. Tapping the number offers to text the watch so it
 * learns this phone's id. Request codes tie each started activity to its branch in
 * onActivityResult.
 */
package com.telvetec.childwatch.view.tab;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.settings.PowerSwitchActivity;
import com.telvetec.childwatch.activity.settings.UpdateMobileNickNameActivity;
import com.telvetec.childwatch.activity.settings.WatchSetActivity;
import com.telvetec.childwatch.activity.settings.alarm.AlarmSetActivity;
import com.telvetec.childwatch.activity.settings.contact.ContactActivity;
import com.telvetec.childwatch.activity.settings.stealthclass.StealthClassActivity;
import com.telvetec.childwatch.activity.settings.syssetting.SystemSettingActivity;
import com.telvetec.childwatch.adapter.SettingAdapter;
import com.telvetec.childwatch.amap.activity.safezone.SetSafeZoneActivity;
import com.telvetec.childwatch.base.TabBaseFragment;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.utils.AvatarUrlUtil;
import com.telvetec.childwatch.utils.BitmapUtils;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.utils.NetUtils;
import com.telvetec.childwatch.utils.PathUtils;
import com.telvetec.childwatch.utils.PicassoUtils;
import com.telvetec.childwatch.utils.SendMsgUtils;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.MyPop;
import com.telvetec.childwatch.view.dialog.CommonDialog;
import com.telvetec.childwatch.view.roundview.RoundedImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Header taps arrive in onClick, grid taps in MyOnItemClickListener, and popup button taps in
 * itemsOnClick.
 */
public class TabSettingFragment extends TabBaseFragment implements View.OnClickListener {

    /**
     * A new popup is created on each avatar tap; itemsOnClick dismisses it before acting on the
     * chosen button.
     */
    private MyPop menuWindow;
    private TextView appNumber;
    private TextView mNickname;
    private ImageView mIsAdmin;
    private RoundedImageView mParenthead;
    private ArrayList<Integer> imgResIds;
    private String[] itemTexts;
    /**
     * Request codes: each is passed to startActivityForResult and matched back in onActivityResult
     * to choose the follow-up step.
     */
    private static final int UPDATENICKNAME = 20;
    private static final int CAMERA_WITH_DATA = 50;
    private static final int PHOTO_PICKED_WITH_DATA = 60;
    private static final int CUT_PHOTO = 70;
    /**
     * One dialog shared by sendMsg and queryCalls; each use sets the title, message and both
     * buttons again, replacing the listeners left by the previous use.
     */
    private CommonDialog commonDialog;
    private String temppath;
    /**
     * Camera output location, set when the camera is launched and read when its result arrives to
     * start cropping.
     */
    private Uri tempuri;
    /**
     * Host activity captured in onViewCreated; used for toasts, dialogs, transitions and starting
     * activities.
     */
    public Activity mActivity;


    @Override
    public void fragmentView() {
        // Builds the header and grid from the fragment's root view.
        initView(getView());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public void errorViewListener() {

    }

    GridView mGridView;

    protected void initView(View vew) {
        // The stub must be inflated before the lookups below, since the header and grid views live
        // in the inflated layout.
        mViewStub.setLayoutResource(R.layout.layout_setting_tabs);
        mViewStub.inflate();
        appNumber = (TextView) vew.findViewById(R.id.tv_appnumber);
        appNumber.setOnClickListener(this);
        mNickname = (TextView) vew.findViewById(R.id.tv_thisappnickname);
        mNickname.setOnClickListener(this);
        mParenthead = (RoundedImageView) vew.findViewById(R.id.iv_parenthead);
        mParenthead.setOnClickListener(this);
        mIsAdmin = (ImageView) vew.findViewById(R.id.iv_isadmin);

        // Must run before the adapter is created a few lines down, because the adapter takes
        // imgResIds and itemTexts.
        initData();
        mGridView = (GridView) vew.findViewById(R.id.grid_settings);
        mGridView.setAdapter(new SettingAdapter(mContext, imgResIds, itemTexts));
        mGridView.setOnItemClickListener(new MyOnItemClickListener());

        setTitleBar();
        setNickName();
        // The avatar image is fetched from a URL built from the stored mobile id.
        initAvatar(LitePalHelper.getMobileId());
        initAdmin();
        initPhoneNumber();
    }


    /**
     * 初始化手机号码
     */
    private void initPhoneNumber() {
        // A number of at least 11 characters is shown and the view made unclickable, so the SMS
        // prompt in sendMsg is offered only while no such number is stored. For example, a
        // 10-character value leaves the view clickable.
        if (appNumber != null) {
            String numbers = String.valueOf(LitePalHelper.getMobileNumber());
            if (!numbers.equals("") && numbers.length() >= 11) {
                appNumber.setText(numbers);
                appNumber.setClickable(false);
            }
        }
    }

    /**
     * 是否是管理员
     */
    private void initAdmin() {
        if (mIsAdmin != null) {
            // The mark is shown only for an admin phone and hidden with GONE otherwise, so it
            // takes no space.
            mIsAdmin.setSelected(LitePalHelper.isAdmin());
            mIsAdmin.setVisibility(LitePalHelper.isAdmin() ? View.VISIBLE : View.GONE);
        }
    }

    private void initAvatar(long id) {
        PicassoUtils.showImage(mActivity, AvatarUrlUtil.getMobileAvatarUrl(id), mParenthead);
    }

    private void setNickName() {
        if (mNickname != null) {
            String nickName = LitePalHelper.getMobileNickName();
            // An empty or null nickname shows the not-set text instead.
            mNickname.setText(TextUtils.isEmpty(nickName) ? getString(R.string.not_setting) : nickName);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_parenthead:
                showPop();
                break;
            case R.id.tv_thisappnickname:
                // Passes the displayed nickname, trimmed, to the edit screen; on return,
                // onActivityResult rereads the stored nickname rather than reading the result
                // intent.
                Intent intent = UpdateMobileNickNameActivity.openUpdateMobileNickNameActivity(mActivity, mNickname.getText().toString().trim());
                startActivityForResult(intent, UPDATENICKNAME);
                mActivity.overridePendingTransition(R.anim.push_left_acc, 0);
                break;
            case R.id.tv_appnumber:
                sendMsg();
                break;
            default:
                break;
        }
    }

    private void showPop() {
        //实例化弹出窗口
        menuWindow = new MyPop(mActivity, itemsOnClick);
        //显示窗口
        menuWindow.showAtLocation((View) getView().findViewById(R.id.main),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    //为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            // The popup is closed before either source is launched.
            menuWindow.dismiss();
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes the full picture to this new file through EXTRA_OUTPUT;
                    // tempuri keeps its location for the crop step.
                    tempFile = PathUtils.generateAvatarFilePath();
                    temppath = tempFile.getAbsolutePath();
                    tempuri = Uri.fromFile(tempFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, tempuri);
                    startActivityForResult(intent, CAMERA_WITH_DATA);  // 用户点击了从照相机获取
                    break;
                case R.id.btn_pick_photo:
                    intent.setAction(Intent.ACTION_PICK);
                    // Limits the picker to images; the chosen item's Uri comes back as the result
                    // intent's data.
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);  // 用户点击了从图库选择图片
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Builds a name of the form IMG_yyyyMMdd_HHmmss.jpg from the current time; the quoted IMG is
     * literal text in the pattern.
     */
    private String getPhotoFileName() {
        java.util.Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The result code is not checked here, so the nickname is reread after any return,
            // saved or not.
            case UPDATENICKNAME:
                setNickName();
                break;
            case CAMERA_WITH_DATA:
                // RESULT_CANCELED means the camera was cancelled. On success the image is
                // already in the file at tempuri, passed as EXTRA_OUTPUT, so the returned Intent
                // is not read.
                if (resultCode == Activity.RESULT_CANCELED) return;
                startPhotoZoom(tempuri);
                break;
            case PHOTO_PICKED_WITH_DATA:
                // A pick that returns no intent or no Uri ends the flow without cropping.
                if (data == null || data.getData() == null) return;
                startPhotoZoom(data.getData());
                break;
            case CUT_PHOTO:
                // The crop screen's result carries the bitmap in its extras; a return with no
                // intent is ignored.
                if (data != null)
                    setPicToView(data);//设置图片
                break;
            default:
                break;
        }
    }


    /**
     * Asks the system crop activity for a square 1:1 selection scaled to 200 by 200 pixels.
     * Because return-data is true, the bitmap comes back in the result's extras under the key
     * data.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");//打开系统自带的剪裁图片的intent
        intent.setDataAndType(uri, "image/*");
        // 下面这个crop=true是设置在开启的Intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        //Setting different aspect ratio
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        // The result comes back as CUT_PHOTO and is passed to setPicToView.
        startActivityForResult(intent, CUT_PHOTO);
    }

    File finalfile;
    File tempFile;
    /**
     * Writes the cropped bitmap to a newly generated avatar file and uploads that file; an intent
     * without extras is skipped.
     */
    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            finalfile = PathUtils.generateAvatarFilePath();
            BitmapUtils.saveBitmpa2File(photo, finalfile);
            upAvatar(finalfile);
        }
    }

    /**
     * 上传头像
     *
     * @param file 头像文件
     */
    private void upAvatar(File file) {
        // Returns before the wait dialog is shown when offline, so no dialog is left open without
        // a request to close it.
        if (!NetUtils.isNetConnected(mActivity)) {
            ToastUtils.showShortToast(mActivity, getString(R.string.error_code_10_));
            return;
        }

        // The dialog stays up until onFinished hides it.
        createWaitDialog(getString(R.string.updating_avatar)).show();

        String url = "http://api.example:8889/mobile/uploadAvatar.mo";

        RequestParams params = new RequestParams(url);
        // Multipart form: the mobile id as a text field and the image file as the avatar part.
        params.addBodyParameter("id", "" + LitePalHelper.getMobileId());
        params.addBodyParameter("avatar", file);

        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Shows the server's message field. A reply that is not JSON or lacks message
                    // throws JSONException, which skips the change notice below.
                    ToastUtils.showShortToast(mActivity, jsonObject.get("message").toString());
                    // Tells the watch side through MobileClient that this phone's avatar changed.
                    SmartWatch.Protocols protocol = ProtocolHelper.initCommonData(SmartWatch.Command.MOBILE_AVATAR_CHANGED_VALUE);
                    MobileClient.send(protocol, mActivity, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.i("onError:" + ex.toString());
                ToastUtils.showShortToast(mActivity, R.string.text_failed);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastUtils.showShortToast(mActivity, "onCancelled");
                ToastUtils.showShortToast(mActivity, R.string.text_failed);
            }

            @Override
            public void onFinished() {
                // Hides the dialog opened before the post; xUtils calls this after success, error
                // or cancel.
                hideWaitDialog();
            }


        });

    }

    /**
     * 发送短信
     */
    private void sendMsg() {
        // Created on first use and reused by later calls.
        if (commonDialog == null) {
            commonDialog = new CommonDialog(mActivity);
        }

        commonDialog.setTitle(R.string.prompt);

        commonDialog
                .setMessage(getString(R.string.send_msm_get_watch_number));

        commonDialog.setPositiveButton(R.string.btn_txt_ok,
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        long mobileId = LitePalHelper.getMobileId();
                        String watchNumber = LitePalHelper.getCurWatchNumber();
                        // Rejects an empty watch number, one shorter than 7 characters, or a
                        // mobile id of 0. For id 123 and a valid number, the SMS text sent is
                        // mbid:123.
                        if ("".equals(watchNumber) || watchNumber.length() < 7 || mobileId == 0) {
                            ToastUtils.showShortToast(mActivity, getString(R.string.mobile_number_or_watch_id_is_null));
                            dialog.dismiss();
                        } else {
                            SendMsgUtils.sendSmsMsg2(watchNumber, "mbid:" + mobileId);
                            dialog.dismiss();
                        }
                    }

                });
        commonDialog.setNegativeButton(R.string.cancel,
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        commonDialog.setCancelable(true);
        commonDialog.show();
    }


    /**
     * 一键寻表
     */
    private void findWatch() {
        boolean state = LitePalHelper.getCurWatchOnlineState();
        // The find command is sent only while the stored online state is true; otherwise only a
        // toast is shown.
        if (!state) {
            ToastUtils.showShortToast(mContext, mActivity.getString(R.string.watch_is_offline));
        } else {
            SmartWatch.Protocols protocol = ProtocolHelper.initCommonData(SmartWatch.Command.FIND_WATCH_VALUE);
            MobileClient.send(protocol, mContext, null);
            ToastUtils.showShortToast(mContext, getResources().getString(R.string.chat_already_sent));
        }

    }

    /**
     * 查询通话
     */
    private void queryCalls() {
        boolean state = LitePalHelper.getCurWatchOnlineState();
        // An offline watch gets only a toast; an online one needs confirmation in the shared
        // dialog before the balance query is sent.
        if (!state) {
            ToastUtils.showShortToast(mContext, mActivity.getString(R.string.watch_is_offline));
        } else {
            if (commonDialog == null) {
                commonDialog = new CommonDialog(mActivity);
            }

            commonDialog.setTitle(R.string.prompt);
            commonDialog.setMessage(getString(R.string.after_query_calls_balance_of_info_displayed_chat_interface_really_query));
            commonDialog.setPositiveButton(getString(R.string.btn_txt_ok),
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The waiting toast is shown before the send; MobileClient receives
                            // the activity as its context.
                            SmartWatch.Protocols protocol = ProtocolHelper.initCommonData(SmartWatch.Command.QUERY_CALL_BALANCE_VALUE);
                            ToastUtils.showShortToast(mActivity, getString(R.string.querycall_wait));
                            MobileClient.send(protocol, mActivity, null);
                            dialog.dismiss();
                        }

                    });
            commonDialog.setNegativeButton(getString(R.string.btn_txt_cancel),
                    new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            commonDialog.setCancelable(true);
            commonDialog.show();
        }

    }


    private void initData() {
        // Icon order matches the positions handled in MyOnItemClickListener: the fourth icon sits
        // at position 3, which runs queryCalls, and the eighth at position 7, which runs
        // findWatch.
        imgResIds = new ArrayList<>();
        imgResIds.add(R.mipmap.setting_contact);
        imgResIds.add(R.mipmap.setting_watchset);
        imgResIds.add(R.mipmap.setting_gohome);
        imgResIds.add(R.mipmap.setting_querycalls);
        imgResIds.add(R.mipmap.setting_stealthclass);
        imgResIds.add(R.mipmap.setting_alarmset);
        imgResIds.add(R.mipmap.setting_powerswitch);
        imgResIds.add(R.mipmap.setting_find_watch);
        imgResIds.add(R.mipmap.setting_sysset);

        // Labels come from a string array, so its order must match the icon list above.
        itemTexts = mContext.getResources().getStringArray(R.array.settingitems);
    }

    private void setTitleBar() {
        // The base fragment's title bar may be absent, hence the null guard.
        if (titlebar != null) {
            titlebar.setTitle(getString(R.string.tab_setting));
        }
    }

    class MyOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            Intent intent = new Intent();
            // Positions 3 and 7 run an action here and set intent to null so that nothing is
            // started; the other handled positions open a settings screen.
            switch (position) {
                case 0:
                    intent.setClass(mContext,
                            ContactActivity.class);
                    break;

                case 1:
                    intent.setClass(mContext,
                            WatchSetActivity.class);
                    break;

                case 2:
                    //回家设置
                    intent.setClass(mContext, SetSafeZoneActivity.class);
                    break;

                case 3:
                    //查询通话
                    intent = null;
                    queryCalls();
                    break;

                case 4:
                    intent.setClass(mContext, StealthClassActivity.class);
                    break;

                case 5:
                    intent.setClass(mContext, AlarmSetActivity.class);
                    break;

                case 6:
                    intent.setClass(mContext,
                            PowerSwitchActivity.class);

                    break;

                case 7:
                    intent = null;
                    //一键寻表
                    findWatch();
                    break;

                case 8:
                    intent.setClass(mContext,
                            SystemSettingActivity.class);
                    break;
            }
            //启动intent
            if (intent != null) {
                // Started from the host activity, so no result comes back to this fragment,
                // followed by the same enter animation used for the nickname screen.
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_left_acc, 0);
            }
        }

    }

}
