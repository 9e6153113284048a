/*
 * Watch settings screen with a header showing the current watch's avatar, nickname and number,
 * above a grid of eight setting entries. Header clicks open number editing, a photo choice dialog,
 * nickname editing, an unbind confirmation or a QR code. Several actions send a protocol message
 * through MobileClient with a wait dialog; the reply arrives in onEventMainThread, which hides
 * that dialog and then shows the result or refreshes the header. A photo choice goes through
 * onActivityResult: a camera or album result is cropped, then the cropped image is saved and
 * uploaded.
 */
package com.telvetec.childwatch.activity.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvetec.childwatch.AppManager;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.home.daohang.SimpleNaviRouteActivity;
import com.telvetec.childwatch.activity.settings.NewPowerSwitchActivity;
import com.telvetec.childwatch.activity.settings.WatchInfoSetActivity;
import com.telvetec.childwatch.activity.settings.alarm.NewAlarmSetActivity;
import com.telvetec.childwatch.activity.settings.contact.NewContactActivity;
import com.telvetec.childwatch.activity.settings.stealthclass.NewStealthClassActivity;
import com.telvetec.childwatch.adapter.SettingAdapter;
import com.telvetec.childwatch.amap.activity.safezone.SetSafeZoneActivity;
import com.telvetec.childwatch.amap.activity.timehelper.TimeHelperActivity;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.eventbus.QrCodeEvent;
import com.telvetec.childwatch.eventbus.UpdateWatchAvatarEvent;
import com.telvetec.childwatch.eventbus.VolumeEvent;
import com.telvetec.childwatch.eventbus.WatchEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.utils.AvatarUrlUtil;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.utils.NetUtils;
import com.telvetec.childwatch.utils.PhotoUtils;
import com.telvetec.childwatch.utils.PicassoUtils;
import com.telvetec.childwatch.utils.QRCodeUtil;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.dialog.CommonDialog;
import com.telvetec.childwatch.view.roundview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 设置界面
 * 包括所有设置选项
 */
public class WatchSettingActivity extends ScrollerBaseUIActivity implements View.OnClickListener {


    GridView mGridView;
    /**
     * Order must match the positions in MyOnItemClickListener and the order of the newsettingitems
     * string array.
     */
    private ArrayList<Integer> imgResIds;
    private String[] itemTexts;
    //用于显示watch头像
    private RoundedImageView rivWatchAvatar;
    private TextView tvWatchNickname;
    private TextView tvWatchNumber;

    /**
     * Holds the latest photo choice dialog so itemsOnClick can dismiss it.
     */
    private Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppManager.getAppManager().addActivity(this);

        mTitleBar.setTitle(getString(R.string.tab_setting));
        backListener();


        View view = mInflater.inflate(R.layout.activity_watch_setting, null);
        addMainView(view);


        // Runs before initView because the grid adapter is built from imgResIds and itemTexts.
        initData();
        initView(view);

        // Runs after initView because it writes into the header views found there.
        setWatchInfo();

        setGuidResID(new int[]{R.mipmap.guide_watchset_01, R.mipmap.guide_watchset_02});
    }

    private void initView(View view) {

        mGridView = (GridView) view.findViewById(R.id.grid_settings);
        SettingAdapter adapter = new SettingAdapter(mBaseActivity, imgResIds, itemTexts);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(new MyOnItemClickListener());

        rivWatchAvatar = (RoundedImageView) findViewById(R.id.riv_watch_avatar);
        rivWatchAvatar.setOnClickListener(this);
        tvWatchNickname = (TextView) findViewById(R.id.tv_watch_nickname);
        tvWatchNickname.setOnClickListener(this);
        tvWatchNumber = (TextView) findViewById(R.id.tv_watch_number);
        tvWatchNumber.setOnClickListener(this);
        findViewById(R.id.tv_cancel_bind).setOnClickListener(this);
        findViewById(R.id.tv_qr_code).setOnClickListener(this);
    }


    /**
     * 设置第一个view显示的文字、电话，头像
     */
    private void setWatchInfo() {

        // When null, the header keeps whatever the layout shows.
        Watch watch = LitePalHelper.getCurLoginWatch();
        if (watch != null) {
            PicassoUtils.showImage(mBaseActivity,
                    AvatarUrlUtil.getWatchAvatarUrl(watch.getWatchId()),
                    rivWatchAvatar);
            // A null or empty nickname shows the not_setting text instead.
            tvWatchNickname.setText(TextUtils.isEmpty(watch.getNickName()) ?
                    getString(R.string.not_setting) : watch.getNickName());
            tvWatchNumber.setText(String.valueOf(watch.getNumber()));
        }


    }


    private void initData() {
        imgResIds = new ArrayList<>();
        imgResIds.add(R.mipmap.watchset_contacts);
        imgResIds.add(R.mipmap.watchset_fence);
        imgResIds.add(R.mipmap.watchset_classsteath);
        imgResIds.add(R.mipmap.watset_volumeadjust);
        imgResIds.add(R.mipmap.watchset_alarmset);
        imgResIds.add(R.mipmap.watchset_powerswitch);
        imgResIds.add(R.mipmap.watchset_trace);
        imgResIds.add(R.mipmap.watchset_routeguide);

        itemTexts = getResources().getStringArray(R.array.newsettingitems);


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_watch_number: //点击手表号码
                //进入修改号码界面
                startActivity(ModifyNumberActivity.openModifyNumberActivity(mBaseActivity, 0));
                break;
            case R.id.riv_watch_avatar:
                showSelectedPhotoDialog();
                break;
            case R.id.tv_watch_nickname:
                enterActivity(WatchInfoSetActivity.class);
                break;
            case R.id.tv_cancel_bind:
                unbindMeWithWatch();
                break;
            case R.id.tv_qr_code:
                showQrCodeDialog();
                break;
            case R.id.tv_takephoto:
                ToastUtils.showLongToast(mBaseActivity, getString(R.string.photograph));
                break;
            case R.id.tv_selectfromgallery:
                ToastUtils.showLongToast(mBaseActivity, getString(R.string.from_the_album_selection));
                break;
            default:
                break;
        }
    }

    /**
     * 选择照相或者相册
     */
    private void showSelectedPhotoDialog() {
        View view = mInflater.inflate(R.layout.layout_dialog_select_photo, null);

        View tv_photo = view.findViewById(R.id.tv_takephoto);
        View tv_album = view.findViewById(R.id.tv_selectfromgallery);
        tv_photo.setOnClickListener(itemsOnClick);
        tv_album.setOnClickListener(itemsOnClick);

        dialog = new Dialog(mBaseActivity);
        dialog.setContentView(view);
        // The transparent window background leaves only the layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(true);
        dialog.show();
    }

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog closes before the chosen action starts.
            if (dialog != null) {
                dialog.dismiss();
            }
            switch (v.getId()) {
                case R.id.tv_takephoto:
                    PhotoUtils.takePicture(WatchSettingActivity.this);
                    break;
                case R.id.tv_selectfromgallery:
                    PhotoUtils.selectFromAlbum(WatchSettingActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // A result whose data carries a Uri goes to cropping; a missing intent or Uri skips
            // it.
            case 60:
                if (data != null && data.getData() != null)
                PhotoUtils.startPhotoZoom(this, data.getData());
                break;
            case 50:
                // Unless cancelled, the image is cropped from PhotoUtils.tempuri, since this result
                // uses no data.
                if (resultCode != RESULT_CANCELED)
                PhotoUtils.startPhotoZoom(this, PhotoUtils.tempuri);
                break;
            case 70:
                // The cropped result's intent is passed to saveAndUpload.
                if (data != null)
                PhotoUtils.saveAndUpload(this, data);
                break;
            default:
                break;
        }
    }


    /**
     * The position is the index into imgResIds and itemTexts. For example, position 1 opens
     * SetSafeZoneActivity, while position 3 opens the volume dialog instead of an activity.
     */
    class MyOnItemClickListener implements AdapterView.OnItemClickListener {


        /**
         * 根据传进来的点击选项进入不同的activity
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Intent intent = new Intent();
            switch (position) {
                case 0:
                    intent.setClass(mBaseActivity, NewContactActivity.class);
                    break;
                case 1:
                    intent.setClass(mBaseActivity, SetSafeZoneActivity.class);
                    break;
                case 2:
                    intent.setClass(mBaseActivity, NewStealthClassActivity.class);
                    break;
                case 3:
                    // A null intent skips the startActivity call after the switch.
                    intent = null;
                    adjustVolume();
                    break;
                case 4:
                    intent.setClass(mBaseActivity, NewAlarmSetActivity.class);
                    break;
                case 5:
                    intent.setClass(mBaseActivity, NewPowerSwitchActivity.class);
                    break;
                case 6:
                    intent.setClass(mBaseActivity, TimeHelperActivity.class);
                    break;
                case 7:
                    intent.setClass(mBaseActivity, SimpleNaviRouteActivity.class);
                    break;
                default:
                    break;
            }
            if (intent != null) {
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_acc, 0);
            }
        }
    }

    private void enterActivity(Class<?> cls) {
        Intent intent = new Intent(mBaseActivity, cls);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_acc, 0);
    }

    private void showQrCodeDialog() {
        //网络不可用时判断本地有没有二维码

        if (!NetUtils.isNetConnected(mBaseActivity)) {
            // Offline, a QR image file that decodes opens QrCodeDialogActivity directly. If the
            // file is absent or does not decode, the code falls through and still sends the
            // request.
            Bitmap bitmap = BitmapFactory.decodeFile(QRCodeUtil.getQrCodeFilePath());
            if (bitmap != null) {
                Intent intent = new Intent(mBaseActivity, QrCodeDialogActivity.class);
                startActivity(intent);
                return;
            }
        }


        //除了网络不可用以外，需要从服务器获取二维码

        SmartWatch.Protocols protocols = ProtocolHelper.initCommonData(SmartWatch.Command.WATCH_QR_CODE_VALUE);
        // The result is handled when a QrCodeEvent reaches onEventMainThread, which writes the
        // image file and opens the dialog.
        MobileClient.send(protocols, mBaseActivity, creatWaitDialog(getString(R.string.being_produced)));


    }


    /**
     * 调节音量
     */
    private void adjustVolume() {
        // Without a current watch, no dialog appears.
        final Watch watch = LitePalHelper.getCurLoginWatch();
        if (watch == null) {
            return;
        }
        final CommonDialog commonDialog = new CommonDialog(mBaseActivity);
        View view = LayoutInflater.from(mBaseActivity).inflate(R.layout.layout_adjustvolume_dialog, null);
        commonDialog.setTitle(getString(R.string.watchset_adjustwatchvolume));
        commonDialog.setContent(view);

        final SeekBar volume = (SeekBar) view.findViewById(R.id.volume);
        final TextView tv_volume = (TextView) view.findViewById(R.id.tv_volume);

        // The label maps 0 to the silent text, 7 to the max text and any other value to its
        // number, so a stored 4 shows "4".
        volume.setProgress(watch.getVolume());

        tv_volume.setText(watch.getVolume() == 0 ? getString(R.string.watchset_silent) :
                watch.getVolume() == 7 ? getString(R.string.watchset_maxvolume) : ("" + watch.getVolume()));
        // The tag carries the chosen level to the OK button, starting from the stored volume.
        tv_volume.setTag(watch.getVolume());
        volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                LogUtils.i("onProgressChanged" + progress);
                tv_volume.setText(progress == 0 ? getString(R.string.watchset_silent) :
                        progress == 7 ? getString(R.string.watchset_maxvolume) : ("" + progress));
                // Each move updates the tag, so OK reads the last position even when no touch
                // tracking finishes.
                tv_volume.setTag(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                LogUtils.i("onStartTrackingTouch");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LogUtils.i("onStopTrackingTouch");
            }
        });

        commonDialog.setPositiveButton(R.string.btn_txt_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An unchanged level only shows the success toast and sends nothing. Otherwise the
                // request goes out, and the VolumeEvent reply shows the toast.
                int v = (Integer) tv_volume.getTag();
                if ((v) == watch.getVolume()) {
                    ToastUtils.showShortToast(mBaseActivity, R.string.text_sucess);
                } else {

                    SmartWatch.Protocols protocols = ProtocolHelper.setWatchVolume(watch.getWatchId(), v);
                    MobileClient.send(protocols, mBaseActivity, creatWaitDialog(getString(R.string.text_hint_submitting)));
                }
                dialog.dismiss();
            }
        });
        commonDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                dialog.dismiss();
            }
        });
        commonDialog.setCancelable(true);
        commonDialog.show();
    }

    /**
     * 解绑手表和账号
     */
    private void unbindMeWithWatch() {
        CommonDialog commonDialog = new CommonDialog(mBaseActivity);
        commonDialog.setTitle(getString(R.string.alert));
        commonDialog.setMessage(getString(R.string.unbind_with_cur_watch));
        commonDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The code loads rows with id above 1 and the row with id 1. It then collects the
                // watchIds of those rows that differ from row 1's watchId. For example, rows 1:A,
                // 2:B, 3:A, 4:C give [B, C], and that list is sent to initBindOrUnbindWatch.
                List<Watch> watches = DataSupport.where("id>?", "1").find(Watch.class);
                Watch curWatch = DataSupport.find(Watch.class, 1L);
                List<Long> idlist = new ArrayList<>();
                for (Watch watch : watches) {
                    if (curWatch.getWatchId() != watch.getWatchId()) {
                        idlist.add(watch.getWatchId());
                    }
                }

                // ProtocolHelper.initBindOrUnbindWatch takes a primitive long array, so the list
                // is copied element by element.
                long[] ids = new long[idlist.size()];

                for (int i = 0; i < idlist.size(); i++) {
                    ids[i] = idlist.get(i);
                }

                SmartWatch.Protocols protocol = ProtocolHelper.initBindOrUnbindWatch(ids);
                MobileClient.send(protocol, mBaseActivity, creatWaitDialog(getString(R.string.operation_unbinding)));
                dialog.dismiss();
            }

        });
        commonDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        commonDialog.setCancelable(true);
        commonDialog.show();
    }

    @Override
    public void onEventMainThread(Object obj) {

        if (obj instanceof QrCodeEvent) {
            hideWaitDialog();
            QrCodeEvent qrCodeEvent = (QrCodeEvent) obj;
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.ic_launcher);
            // Writes a 500 by 500 QR image, built with the launcher icon bitmap, to the same path
            // that the offline branch of showQrCodeDialog reads. On failure, a toast is shown
            // instead of the dialog.
            boolean res = QRCodeUtil.createQRImage(qrCodeEvent.getQrCode(), 500, 500,
                    bitmap, QRCodeUtil.getQrCodeFilePath());
            if (res) {

                Intent intent = new Intent(mBaseActivity, QrCodeDialogActivity.class);
                startActivity(intent);
            } else {
                ToastUtils.showLongToast(mBaseActivity, getString(R.string.two_dimensional_code_produced_failure));
            }


        } else if (obj instanceof VolumeEvent) {
            hideWaitDialog();

            ToastUtils.showShortToast(mBaseActivity, getString(R.string.text_sucess));
        } else if (obj instanceof WatchEvent) {
            hideWaitDialog();
            // Reloads avatar, nickname and number from the stored current watch.
            setWatchInfo();
        } else if (obj instanceof UpdateWatchAvatarEvent) {
            hideWaitDialog();
            // Reloading the header also reloads the avatar from its URL.
            setWatchInfo();
        }
    }
}
