/*
 * Runs the "me" tab. It shows the parent's nickname, admin badge, avatar and phone number from
 * LitePalHelper, and a settings grid that opens the sound, offline map, feedback and about screens
 * or runs an update check. initView inflates the stub layout and wires the views. setData refills
 * the header, and onEventMainThread calls it again for each event type it handles. The nickname
 * editor is a ScrollView panel shown in place of the settings grid; confirming sends a protocol
 * through MobileClient, and the panel closes when a MobileEvent arrives. Avatar changes go through
 * onActivityResult from camera or gallery to crop to upload, with PhotoUtils.tempuri carried
 * across saved instance state.
 */
package com.telvetec.childwatch.view.tab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.SoundVibrationActivity;
import com.telvetec.childwatch.activity.home.ModifyNumberActivity;
import com.telvetec.childwatch.activity.settings.syssetting.AboutusActivity;
import com.telvetec.childwatch.activity.settings.syssetting.feedback.FeedbackActivity;
import com.telvetec.childwatch.activity.settings.syssetting.offlinemap.OfflineMapActivity;
import com.telvetec.childwatch.adapter.SettingAdapter;
import com.telvetec.childwatch.base.TabBaseFragment;
import com.telvetec.childwatch.eventbus.FamilyMemberEvent;
import com.telvetec.childwatch.eventbus.LoginEvent;
import com.telvetec.childwatch.eventbus.MobileEvent;
import com.telvetec.childwatch.eventbus.UpdateMobileAvatarEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.utils.AvatarUrlUtil;
import com.telvetec.childwatch.utils.PhotoUtils;
import com.telvetec.childwatch.utils.PicassoUtils;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.utils.UpdateUtils;
import com.telvetec.childwatch.view.roundview.RoundedImageView;

import java.util.ArrayList;

public class TabMeFragment extends TabBaseFragment implements View.OnClickListener {
    private TextView appNumber;
    private TextView mNickname;
    GridView mGridView;
    private ImageView mIsAdmin;
    private RoundedImageView mParenthead;
    /**
     * Nickname editor panel; its visibility is always the opposite of mGridView's, set by
     * showLlUpdateNickname and hideLlUpdateNickname.
     */
    private ScrollView llUpdateNickname;
    private GridView gvWhoiam;
    /**
     * Preset nicknames from resources; the last entry clears the input field instead of filling
     * it.
     */
    private String[] nickNames;
    private EditText whoiam;

    @Override
    public void errorViewListener() {
    }

    @Override
    public void fragmentView() {
        // Dereferences getView(), so this must run once the fragment's view exists, or initView
        // would hit a null view.
        initView(getView());
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cached so setData and the grid click handler can use the activity later.
        mActivity = getActivity();
        if (savedInstanceState != null) {
            // Restores the camera output URI, so a camera result (request 50) can still be cropped
            // if the fragment was recreated while the camera app was in front.
            PhotoUtils.tempuri = savedInstanceState.getParcelable(PhotoUtils.EXTRA_OUTPUT);
        }

    }


    protected void initView(View view) {
        // The stub needs its layout before inflate(); every findViewById below looks in that
        // inflated content.
        mViewStub.setLayoutResource(R.layout.layout_me_tabs);
        mViewStub.inflate();
        appNumber = (TextView) view.findViewById(R.id.tv_appnumber);
        appNumber.setOnClickListener(this);
        mNickname = (TextView) view.findViewById(R.id.tv_thisappnickname);
        mNickname.setOnClickListener(this);
        mParenthead = (RoundedImageView) view.findViewById(R.id.iv_parenthead);
        mParenthead.setOnClickListener(this);
        mIsAdmin = (ImageView) view.findViewById(R.id.iv_isadmin);
        // Must come before the SettingAdapter is built, because it fills imgResIds and itemTexts.
        initData();
        mGridView = (GridView) view.findViewById(R.id.grid_settings);
        mGridView.setAdapter(new SettingAdapter(mContext, imgResIds, itemTexts));
        mGridView.setOnItemClickListener(new MyOnItemClickListener());
        setTitleBar();
        // Needs mNickname, mIsAdmin, mParenthead and appNumber, so it runs after those lookups.
        setData();
        /*************修改昵称************/
        llUpdateNickname = (ScrollView) view.findViewById(R.id.ll_update_nickname);
        whoiam = (EditText) view.findViewById(R.id.et_whoiam);
        gvWhoiam = (GridView) view.findViewById(R.id.gv_whoiam);
        nickNames = getResources().getStringArray(R.array.me_tab_nicknames);
        gvWhoiam.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return nickNames.length;
            }

            @Override
            public Object getItem(int position) {
                return nickNames[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Inflates a fresh row on every call rather than reusing convertView.
                View view = View.inflate(mContext, R.layout.item_whoiam, null);
                TextView whoiam = (TextView) view.findViewById(R.id.tv_whoiam);
                whoiam.setText((String) getItem(position));
                return view;
            }
        });
        /*昵称点击监听，最后一项清空输入框*/
        gvWhoiam.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the tapped row stays highlighted.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    parent.getChildAt(i).setSelected(false);
                }
                view.setSelected(true);
                // With five presets, tapping position 4 empties the field so the user can type a
                // name; positions 0 to 3 copy the preset text.
                if (position == nickNames.length - 1) {
                    whoiam.setText("");
                } else {
                    whoiam.setText(nickNames[position]);
                }
            }
        });
        view.findViewById(R.id.iv_cancel).setOnClickListener(this);
        view.findViewById(R.id.iv_ok).setOnClickListener(this);

    }

    private void setData() {
        String nickName = LitePalHelper.getMobileNickName();
        // TextUtils.isEmpty covers both null and "", and either case shows the not_setting text.
        mNickname.setText(TextUtils.isEmpty(nickName) ? getString(R.string.not_setting) : nickName);
        mIsAdmin.setSelected(LitePalHelper.isAdmin());
        // The admin badge is both selected and visible only for admins; for others it is removed
        // from the layout.
        mIsAdmin.setVisibility(LitePalHelper.isAdmin() ? View.VISIBLE : View.GONE);
        PicassoUtils.showImage(mActivity, AvatarUrlUtil.getMobileAvatarUrl(LitePalHelper.getMobileId()), mParenthead);
        String phoneNumber = String.valueOf(LitePalHelper.getMobileNumber());
        // Text shorter than 11 characters leaves appNumber unchanged. For example, "13800000000"
        // (11 characters) is shown, but "0" returns early.
        if (phoneNumber.equals("") || phoneNumber.length() < 11) {
            return;
        } else {
            appNumber.setText(getString(R.string.phonenumber, phoneNumber));
        }
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_cancel:
                hideLlUpdateNickname();
                break;
            case R.id.iv_ok:
                // Trimmed, so input that is only spaces counts as empty and shows the toast
                // instead.
                String mobileNickName = whoiam.getText().toString().trim();
                if (!TextUtils.isEmpty(mobileNickName)) {
                    SmartWatch.Protocols protocol = ProtocolHelper.initUpMobileInfo(mobileNickName, -1L, null);
                    // The wait dialog stays up until onEventMainThread calls hideWaitDialog; the
                    // panel is not closed here but when the MobileEvent arrives.
                    MobileClient.send(protocol, mActivity, createWaitDialog(getString(R.string.text_hint_submitting)));
                } else {
                    ToastUtils.showShortToast(mContext, R.string.nickname_is_unavailable);
                }

                break;
            case R.id.tv_thisappnickname:
                // Tapping the nickname toggles the editor panel open or closed.
                if (llUpdateNickname.getVisibility() == View.GONE) {
                    showLlUpdateNickname();
                } else {
                    hideLlUpdateNickname();
                }
                break;
            case R.id.iv_parenthead:
                showSelectedPhotoDialog();
                break;
            case R.id.tv_appnumber:
                startActivity(ModifyNumberActivity.openModifyNumberActivity(mContext, 1));
                break;

        }
    }

    private void showLlUpdateNickname() {
        // The guard stops the "in" animation from replaying when the panel is already visible.
        if (llUpdateNickname.getVisibility() == View.GONE) {
            llUpdateNickname.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
            llUpdateNickname.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.in));
        }
    }

    private void hideLlUpdateNickname() {
        if (llUpdateNickname.getVisibility() == View.VISIBLE) {
            llUpdateNickname.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
            llUpdateNickname.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.out));
        }
    }

    /**
     * Kept as a field so itemsOnClick can dismiss it; each open of the avatar picker replaces it.
     */
    private Dialog dialog;

    private void showSelectedPhotoDialog() {
        View view = layoutInflater.inflate(R.layout.layout_dialog_select_photo, null);
        view.findViewById(R.id.tv_takephoto).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.tv_selectfromgallery).setOnClickListener(itemsOnClick);

        dialog = new Dialog(mContext);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(true);
        dialog.show();
    }

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View clickedView) {
            if (dialog != null) {
                // Dismissed before the camera or gallery is launched, so the picker does not stay
                // behind on return.
                dialog.dismiss();
            }
            switch (clickedView.getId()) {
                case R.id.tv_takephoto:
                    PhotoUtils.takePicture(TabMeFragment.this);
                    break;
                case R.id.tv_selectfromgallery:
                    PhotoUtils.selectFromAlbum(TabMeFragment.this);
                    break;
                default:
                    break;
            }


        }

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnIntent);
        // Camera (50) and gallery (60) results both go to startPhotoZoom; the crop result is
        // handled at 70.
        switch (requestCode) {

            case 50:
                // 拍照返回
                if (resultCode == Activity.RESULT_CANCELED) {
                    // The camera result intent is not read, because the image is taken from
                    // tempuri.
                    return;
                }
                PhotoUtils.startPhotoZoom(this, PhotoUtils.tempuri);
                break;
            case 60:
                // 相册返回
                if (imageReturnIntent == null || imageReturnIntent.getData() == null) {
                    // Without a data URI there is nothing to crop, so the flow ends quietly.
                    return;
                }
                Uri uri = imageReturnIntent.getData();
                PhotoUtils.startPhotoZoom(this, uri);

                break;
            case 70:
                // 裁剪返回
                if (imageReturnIntent != null) {
                    PhotoUtils.saveAndUpload(this, imageReturnIntent);
                }
                break;
        }
    }

    @Override
    public void onEventMainThread(Object object) {
        if (object instanceof MobileEvent) {
            // A MobileEvent also closes the nickname panel, which completes the iv_ok flow.
            hideWaitDialog();
            setData();
            hideLlUpdateNickname();
        }else if (object instanceof LoginEvent) {
            hideWaitDialog();
            setData();
        } else if (object instanceof FamilyMemberEvent) {
            hideWaitDialog();
            setData();
        } else if (object instanceof UpdateMobileAvatarEvent) {
            // Unlike the other events, this one leaves the wait dialog as it is and only refreshes
            // the header.
            setData();
        }
    }

    private ArrayList<Integer> imgResIds;
    private String[] itemTexts;

    /**
     * The icon order must match the meitems string order and the positions 0 to 4 in
     * MyOnItemClickListener: sound, offline map, update, feedback, about.
     */
    private void initData() {
        imgResIds = new ArrayList<Integer>();
        imgResIds.add(R.mipmap.tab_me_sound_vibration);
        imgResIds.add(R.mipmap.tab_me_offline_map);
        imgResIds.add(R.mipmap.tab_me_version_update);
        imgResIds.add(R.mipmap.tab_me_feedback);
        imgResIds.add(R.mipmap.tab_me_about);
        itemTexts = mContext.getResources().getStringArray(R.array.meitems);
    }


    private void setTitleBar() {

        // The title is set only when the base class provides a title bar.
        if (titlebar != null) {
            titlebar.setTitle(getString(R.string.tab_me));
        }

    }

    /**
     * Maps a grid position to a screen using the fixed order built in initData.
     */
    class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Intent intent = new Intent();

            switch (position) {
                case 0:
                    intent.setClass(mContext, SoundVibrationActivity.class);
                    break;
                case 1:
                    intent.setClass(mContext, OfflineMapActivity.class);
                    break;
                case 2:
                    // Position 2 starts no activity; it runs the update check instead, and the
                    // null intent skips the launch below.
                    intent = null;
                    UpdateUtils.checkUpdate(false, mContext);
                    break;
                case 3:
                    intent.setClass(mContext, FeedbackActivity.class);
                    break;
                case 4:
                    intent.setClass(mContext, AboutusActivity.class);
                    break;

            }
            if (intent != null) {
                mActivity.startActivity(intent);
                // Adds the push_left_acc slide-in animation to the screen being opened.
                mActivity.overridePendingTransition(R.anim.push_left_acc, 0);
            }
        }

    }

    /**
     * Set in onViewCreated; read by setData, the grid handler and the nickname send.
     */
    public Activity mActivity;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves tempuri so onViewCreated can restore it after recreation.
        outState.putParcelable(PhotoUtils.EXTRA_OUTPUT, PhotoUtils.tempuri);
    }
}
