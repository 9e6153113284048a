/*
 * Chat settings screen: shows every locally stored watch and family member in a grid, lets the
 * user set the chat background, and clears all chat history. The background choice goes through a
 * small dialog whose three entries are handled by onClick: a preset picker activity, the gallery,
 * or the camera. Gallery and camera results come back through onActivityResult, which opens
 * ShowChatBgActivity with the image URI and then closes this screen; a ChatBgSetEvent also closes
 * it. The camera's target URI is kept in the static PhotoUtils.tempuri, which is saved and
 * restored with the instance state so the photo can still be found.
 */
package com.telvetec.childwatch.activity.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.adapter.watcherGvAdapter;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.bean.GroupChatMember;
import com.telvetec.childwatch.eventbus.ChatBgSetEvent;
import com.telvetec.childwatch.eventbus.ChatEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.FamilyMember;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.utils.PhotoUtils;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.MyGridview;
import com.telvetec.childwatch.view.dialog.CommonDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天信息设置界面
 */
public class ChatSettingActivity extends ScrollerBaseUIActivity implements View.OnClickListener {

    private MyGridview gvGroupMember;

    /**
     * Holds watches first, then family members, in the order LitePalHelper returns them. Grid
     * positions index straight into this list.
     */
    private List<GroupChatMember> groupChatMembers;

    private watcherGvAdapter watcherGvAdapter;

    /**
     * Starts the screen from activity with a slide-in animation; the 0 gives the leaving activity
     * no exit animation.
     */
    public static void enterChatSettingActivity(Activity activity) {
        activity.startActivity(new Intent(activity, ChatSettingActivity.class));
        activity.overridePendingTransition(R.anim.push_left_acc, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle(getString(R.string.chat_info));
        backListener();
        View view = mInflater.inflate(R.layout.activity_chat_setting, null);
        addMainView(view);
        initView(view);
        //当系统内存不足时意外的清除了Photo中的数据，拍照成功后拿不到图片，所以这里需要判断
        if(savedInstanceState != null){
            PhotoUtils.tempuri = (Uri) savedInstanceState.getParcelable(PhotoUtils.EXTRA_OUTPUT);
        }
    }

    private void initView(View view) {

        gvGroupMember = (MyGridview) view.findViewById(R.id.gv_group_member);
        initGroupChatMembers();
        watcherGvAdapter = new watcherGvAdapter(mBaseActivity, groupChatMembers);
        gvGroupMember.setAdapter(watcherGvAdapter);
        // A watch in the grid opens the single chat with it.
        gvGroupMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches groupChatMembers because the adapter was built from this
                // same list. Taps on family members do nothing.
                GroupChatMember member = groupChatMembers.get(position);
                if (member.isWatch()) {
                    // For watches the member id holds the watch id, so it is looked up again to
                    // get the full Watch that goes into the intent.
                    startActivity(SingleChatActivity.openSingleChatActivity(mBaseActivity, LitePalHelper.findWatchById(member.getId())));
                }
            }
        });

    }

    /**
     * Rebuilds the member list from the local database. Watches carry their own gender and the
     * type label "watch"; family members get gender 0 and "mobile".
     */
    private void initGroupChatMembers() {
        groupChatMembers = new ArrayList<>();
        if (groupChatMembers.size() != 0) {
            groupChatMembers.clear();
        }
        List<Watch> watchs = LitePalHelper.findWatchs();
        List<FamilyMember> familyMembers = LitePalHelper.findFamilyMembers();
        for (Watch watch : watchs) {
            groupChatMembers.add(new GroupChatMember(watch.getNickName(), watch.getWatchId(), "watch", true, watch.getGender()));
        }
        for (FamilyMember familyMember : familyMembers) {
            groupChatMembers.add(new GroupChatMember(familyMember.getNickName(), familyMember.getMobileId(), "mobile", false, 0));
        }
    }


    /**
     * 设置聊天背景
     */
    public void setChatBackgroud(View v) {
        // Takes a View so it fits the signature of a layout onClick handler; the view itself is
        // not used.
        showSelectChatBgDialog();
    }

    /**
     * 选择聊天背景
     */
    private Dialog dialog;

    /**
     * Each call creates a new Dialog and overwrites the dialog field, which onClick later
     * dismisses. The transparent window background lets the inflated layout's own shape show.
     */
    private void showSelectChatBgDialog() {
        View view = LayoutInflater.from(mBaseActivity).inflate(R.layout.layout_dialog_select_chat_bg, null);
        view.findViewById(R.id.tv_select_chat_bg).setOnClickListener(this);          //聊天背景
        view.findViewById(R.id.tv_select_from_gallery).setOnClickListener(this);    //我的手机
        view.findViewById(R.id.tv_take_a_photo).setOnClickListener(this);           //拍一张

        dialog = new Dialog(mBaseActivity);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(true);
        dialog.show();
    }

    public void clearChatRecord(View v) {
        CommonDialog commonDialog = new CommonDialog(mBaseActivity);
        commonDialog.setTitle(getString(R.string.alert));
        commonDialog.setMessage(getString(R.string.clear_chat_msg));
        commonDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The wait dialog stays up until the background delete finishes. Then
                // hideWaitDialog, the toast and the ChatEvent post run back on the UI thread.
                creatWaitDialog(getString(R.string.wait_a_mement)).show();
                new Thread() {
                    @Override
                    public void run() {
                        // Deleting all chats is a database call, so it runs off the UI thread.
                        LitePalHelper.deleteAllChat();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideWaitDialog();
                                ToastUtils.showShortToast(mBaseActivity, getString(R.string.chat_has_cleared));
                                // Tells event-bus subscribers that the chat history was cleared.
                                EventBus.getDefault().post(new ChatEvent());
                            }
                        });
                    }
                }.start();
                // Closes the confirmation dialog at once, while the delete may still be running.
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
    public void onClick(View v) {
        // The picker dialog is closed first, whichever entry was tapped. dialog is null only if no
        // picker dialog has been shown yet.
        if (dialog != null) {
            dialog.dismiss();
        }
        switch (v.getId()) {
            case R.id.tv_select_chat_bg:
                //我的背景
                SelectChatBgActivity.enterSelectChatBgActivity(mBaseActivity);
                break;
            case R.id.tv_select_from_gallery:
                //我的手机
                PhotoUtils.selectFromAlbum(this);
                break;
            case R.id.tv_take_a_photo:
                //拍一张
                PhotoUtils.takePicture(this);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Case 50 reads the image from tempuri, the URI kept for the camera shot. Case 60 reads
        // the gallery pick from the returned intent's data URI.
        switch (requestCode) {
            case 50:
                // Any result other than cancel counts as a taken photo. If tempuri is missing, the
                // failure toast shows.
                if (resultCode != RESULT_CANCELED) {
                    if (PhotoUtils.tempuri != null) {
                        enterShowChatBgActivity(PhotoUtils.tempuri);
                    } else {
                        ToastUtils.showShortToast(mBaseActivity, R.string.text_failed);
                    }
                }
                break;
            case 60:
                // A cancelled pick leaves data null, so nothing happens.
                if (data != null && data.getData() != null) {
                    enterShowChatBgActivity(data.getData());
                }
                break;
            default:
                break;
        }

    }


    public void enterShowChatBgActivity(Uri data) {
        ShowChatBgActivity.enterShowChatBgActivity(this, data);
        // This screen closes once the preview opens, so going back from the preview skips chat
        // settings.
        finish();
    }

    @Override
    public void onEventMainThread(Object obj) {
        // Other event types are ignored here.
        if (obj instanceof ChatBgSetEvent) {
            finish();
        }
    }

    /**
     * 系统意外的清除内存，拍照时，需要重新保存下路径
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back, so a recreated instance finds the
        // camera URI again.
        outState.putParcelable(PhotoUtils.EXTRA_OUTPUT,PhotoUtils.tempuri);
    }
}
