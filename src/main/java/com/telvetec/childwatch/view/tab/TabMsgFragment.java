/*
 * Runs the group chat tab. It inflates the chat layout into the base fragment's stub, shows the
 * newest page of stored chats, and sends text or press-and-hold voice messages. Each outgoing
 * message is saved locally as a Chat and handed to MobileClient as a protocol message, and then
 * the list is reloaded from storage. Send results and other changes arrive through
 * onEventMainThread. Pulling down loads older pages on a background thread, with the page counter
 * in count. A recording owns a MediaRecorder and a file from startRecording until finishRecording,
 * and pausing discards any recording in progress.
 */
package com.telvetec.childwatch.view.tab;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.chat.ChatSettingActivity;
import com.telvetec.childwatch.activity.chat.VoicePlayClickListener;
import com.telvetec.childwatch.adapter.ChatMsgAdapter;
import com.telvetec.childwatch.adapter.EmojiPageAdapter;
import com.telvetec.childwatch.base.TabBaseFragment;
import com.telvetec.childwatch.bean.GroupChatMember;
import com.telvetec.childwatch.eventbus.ChatBgSetEvent;
import com.telvetec.childwatch.eventbus.ChatEvent;
import com.telvetec.childwatch.eventbus.FamilyMemberEvent;
import com.telvetec.childwatch.eventbus.HideAddMoreViewEvent;
import com.telvetec.childwatch.eventbus.LoginEvent;
import com.telvetec.childwatch.eventbus.MobileEvent;
import com.telvetec.childwatch.eventbus.UpdateMobileAvatarEvent;
import com.telvetec.childwatch.eventbus.UpdateWatchAvatarEvent;
import com.telvetec.childwatch.eventbus.WatchEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Chat;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.permission.PermissionHelper;
import com.telvetec.childwatch.utils.AvatarUrlUtil;
import com.telvetec.childwatch.utils.ChatUtils;
import com.telvetec.childwatch.utils.DateUtils;
import com.telvetec.childwatch.utils.GetAmrDuration;
import com.telvetec.childwatch.utils.PicassoUtils;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.refresh.XListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 群聊: the family's chat with the watches. Text and press-and-hold voice go to the platform; the
 * history pages back on pull.
 */
public class TabMsgFragment extends TabBaseFragment implements View.OnClickListener, XListView.IXListViewListener {

    /**
     * Request code passed along with the microphone permission request.
     */
    private static final int REQUEST_RECORD_AUDIO = 101;
    /** Shorter voice messages are not sent. */
    private static final long MIN_VOICE_MS = 1000;

    private View llChatRoot;
    private XListView lvMsgs;
    private ChatMsgAdapter msgAdapter;
    private ImageView ivSwitchInput;
    private TextView tvVoice;
    private ImageView ivAddMore;
    private EditText etChatMsg;
    private LinearLayout llAddMore;
    private ViewPager emojiViewPager;
    private InputMethodManager inputMethodManager;

    //加载更多
    private int count = 1;

    /**
     * A non-null mRecorder means a recording is in progress; mVoiceFile and mRecordStart belong to
     * that recording.
     */
    private MediaRecorder mRecorder;
    private File mVoiceFile;
    private long mRecordStart;

    /** Name and avatar of a chat member (watch or phone). */
    public static void setAvatarAndNickName(Context context, GroupChatMember member, ImageView avatar, TextView nick) {
        // The avatar URL depends on the member kind: a watch member gets the watch avatar URL and
        // any other member the mobile one, both keyed by the member id.
        nick.setText(member.getNickName());
        PicassoUtils.showImage(context, member.isWatch() ? AvatarUrlUtil.getWatchAvatarUrl(member.getId())
                : AvatarUrlUtil.getMobileAvatarUrl(member.getId()), avatar);
    }

    @Override
    public void fragmentView() {
        initView(getView());
    }

    @Override
    public void errorViewListener() {
    }

    private void initView(View view) {
        // The stub must be inflated before the findViewById calls below, since the chat controls
        // live in this layout.
        mViewStub.setLayoutResource(R.layout.layout_msg_tabs);
        mViewStub.inflate();

        titlebar.setTitle(getString(R.string.tab_msg));
        TextView tvChatInfo = new TextView(mContext);
        tvChatInfo.setText(R.string.chat_info);
        tvChatInfo.setTextColor(Color.WHITE);
        // Padding is in pixels and enlarges the tap area of the title bar text.
        tvChatInfo.setPadding(24, 24, 24, 24);
        RelativeLayout rightLayout = titlebar.getRightLayout();
        rightLayout.addView(tvChatInfo);
        rightLayout.setVisibility(View.VISIBLE);
        rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatSettingActivity.enterChatSettingActivity(getActivity());
            }
        });

        inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        llChatRoot = view.findViewById(R.id.ll_chat_root);
        ChatUtils.applyChatBg(llChatRoot);
        ivSwitchInput = (ImageView) view.findViewById(R.id.iv_switch_input);
        ivSwitchInput.setOnClickListener(this);
        tvVoice = (TextView) view.findViewById(R.id.tv_voice);
        tvVoice.setOnTouchListener(new SendVoiceOnTouchListener());
        ivAddMore = (ImageView) view.findViewById(R.id.iv_add_more);
        ivAddMore.setOnClickListener(this);
        view.findViewById(R.id.iv_myemoji).setOnClickListener(this);
        etChatMsg = (EditText) view.findViewById(R.id.et_chat_msg);
        View btnSend = view.findViewById(R.id.btn_send);
        btnSend.setVisibility(View.VISIBLE);
        btnSend.setOnClickListener(this);
        llAddMore = (LinearLayout) view.findViewById(R.id.ll_add_more);
        initViewPager(view);
        view.findViewById(R.id.tv_love).setOnClickListener(this);
        view.findViewById(R.id.tv_unlove).setOnClickListener(this);
        view.findViewById(R.id.tv_monitor).setOnClickListener(this);

        lvMsgs = (XListView) view.findViewById(R.id.lv_msgs);
        lvMsgs.setPullRefreshEnable(true);
        // Only pull-down is enabled, and it loads older history through onRefresh.
        lvMsgs.setPullLoadEnable(false);
        lvMsgs.setAutoLoadEnable(false);
        lvMsgs.setXListViewListener(this);
        lvMsgs.setRefreshTime(DateUtils.getCurTime());
        // Any touch on the list hides the extra panel and the keyboard. Returning false lets the
        // list still scroll and handle clicks.
        lvMsgs.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideAddMoreView();
                hideKeyBoard();
                return false;
            }
        });
        // Page 0 is loaded first, and count starts at 1, so the first pull asks for page 1.
        msgAdapter = new ChatMsgAdapter(getActivity(), LitePalHelper.findLastChats(0), this);
        lvMsgs.setAdapter(msgAdapter);
        // Jumps to the last row so the newest message is in view.
        lvMsgs.setSelection(lvMsgs.getCount() - 1);
    }

    private void initViewPager(View view) {
        emojiViewPager = (ViewPager) view.findViewById(R.id.emoji_view_pager);
        List<View> pages = new ArrayList<>();
        // The pager shows three fixed mipmap images.
        for (int resId : new int[]{R.mipmap.guide_1, R.mipmap.guide_2, R.mipmap.guide_3}) {
            ImageView img = new ImageView(mContext);
            img.setImageResource(resId);
            pages.add(img);
        }
        emojiViewPager.setAdapter(new EmojiPageAdapter(pages));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_switch_input:
                // The selected state of the switch icon is the current mode, so each tap flips
                // between voice and text.
                switchInputMode(!ivSwitchInput.isSelected());
                break;
            case R.id.iv_myemoji:
                // The pager toggles on its own; its state is not tied to the add-more panel.
                emojiViewPager.setVisibility(emojiViewPager.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                hideKeyBoard();
                break;
            case R.id.iv_add_more:
                llAddMore.setVisibility(llAddMore.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                // The icon's selected state follows the panel's new visibility.
                ivAddMore.setSelected(llAddMore.getVisibility() == View.VISIBLE);
                hideKeyBoard();
                break;
            case R.id.btn_send:
                sendText();
                break;
            // These three actions only show a toast.
            case R.id.tv_love:
                ToastUtils.showShortToast(mContext, R.string.chat_love);
                break;
            case R.id.tv_unlove:
                ToastUtils.showShortToast(mContext, R.string.chat_unlove);
                break;
            case R.id.tv_monitor:
                ToastUtils.showShortToast(mContext, R.string.chat_monitor);
                break;
        }
    }

    /** Voice mode (true) shows the hold-to-talk button, text mode the field and keyboard. */
    private void switchInputMode(boolean isSelect) {
        ivSwitchInput.setSelected(isSelect);
        tvVoice.setVisibility(isSelect ? View.VISIBLE : View.GONE);
        etChatMsg.setVisibility(!isSelect ? View.VISIBLE : View.GONE);
        if (isSelect) {
            hideKeyBoard();
        } else {
            showKeyBoard();
        }
        hideAddMoreView();
    }

    /** Puts "@name " into the input (long-press on an avatar). */
    public void appendAtNickName(String name) {
        // Switches to text mode first, so the field is visible and focused, and then appends the
        // name after any text already typed.
        switchInputMode(false);
        etChatMsg.append("@" + name + " ");
    }

    /** Reloads the newest page and shows the end of the chat. */
    public void refreshChatList() {
        // Resets paging so that the next pull starts again from page 1.
        count = 1;
        msgAdapter.setChats(LitePalHelper.findLastChats(0));
        msgAdapter.notifyDataSetChanged();
        lvMsgs.setSelection(lvMsgs.getCount() - 1);
    }

    private Chat newOwnChat(int type) {
        Chat chat = new Chat();
        chat.setType(type);
        chat.setMobileId(LitePalHelper.getMobileId());
        chat.setWatchId(LitePalHelper.getCurWatchId());
        chat.setClientType(2);
        chat.setNickName(LitePalHelper.getMobileNickName());
        chat.setTime(System.currentTimeMillis());
        // Own messages are stored as already read.
        chat.setRead(true);
        return chat;
    }

    private void sendText() {
        // Text that is empty or only whitespace is dropped, and the field is left as it is.
        String text = etChatMsg.getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        // This file uses type 1 for text and 2 for voice, the same value passed first to
        // ProtocolHelper.initChat.
        Chat chat = newOwnChat(1);
        chat.setText(text);
        send(chat, ProtocolHelper.initChat(1, text, null, 0));
        // The field is cleared only after the message has been saved and handed to the client.
        etChatMsg.setText("");
    }

    private void send(Chat chat, SmartWatch.Protocols protocol) {
        // Saved before sending, so that refreshChatList, which reloads from storage, shows the
        // message at once.
        chat.save();
        MobileClient.send(protocol, getActivity(), null);
        refreshChatList();
    }

    class SendVoiceOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) {
                        // The next press records once it is granted.
                        PermissionHelper.requestPermission(getActivity(), REQUEST_RECORD_AUDIO,
                                Manifest.permission.RECORD_AUDIO);
                        // Consumes the press without recording. The following UP or CANCEL then
                        // does nothing, because finishRecording finds no recorder.
                        return true;
                    }
                    startRecording();
                    break;
                case MotionEvent.ACTION_UP:
                    // Released above the button: cancelled.
                    finishRecording(event.getY() >= 0);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture, for example one taken over by a parent, discards the
                    // recording.
                    finishRecording(false);
                    break;
            }
            return true;
        }
    }

    private void startRecording() {
        // Each recording gets its own file in app storage, named after the current time in
        // milliseconds.
        File dir = new File(mContext.getFilesDir(), "voice");
        dir.mkdirs();
        mVoiceFile = new File(dir, System.currentTimeMillis() + ".amr");
        mRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, format, encoder, output file, prepare,
            // start. An out-of-order call throws IllegalStateException, which the RuntimeException
            // branch catches.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mVoiceFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            // The recorder is released and cleared on failure, so the later finishRecording
            // returns at once.
            mRecorder.release();
            mRecorder = null;
            ToastUtils.showShortToast(mContext, R.string.chat_send_failed);
            return;
        }
        // Uptime is used for the duration check because it does not jump when the wall clock is
        // changed.
        mRecordStart = SystemClock.uptimeMillis();
        tvVoice.setText(R.string.chat_release_to_send);
    }

    private void finishRecording(boolean send) {
        // There is no recording after a failed start, a permission request, or an earlier finish.
        if (mRecorder == null) {
            return;
        }
        tvVoice.setText(R.string.chat_hold_to_talk);
        // Example: a release after 800 ms is under MIN_VOICE_MS of 1000, so the message is not
        // sent.
        boolean longEnough = SystemClock.uptimeMillis() - mRecordStart >= MIN_VOICE_MS;
        try {
            // The recorder is released whether or not stop throws.
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stopped before anything was recorded
            longEnough = false;
        }
        mRecorder.release();
        mRecorder = null;
        // The file is read only for a kept, long-enough recording. A null here covers cancel, too
        // short, a failed stop, and an empty or unreadable file.
        byte[] amr = send && longEnough ? readFile(mVoiceFile) : null;
        if (amr == null) {
            mVoiceFile.delete();
            // The toast depends only on send: too short when the finger was released on the
            // button, cancelled otherwise.
            ToastUtils.showShortToast(mContext, send ? R.string.chat_voice_too_short : R.string.chat_voice_cancelled);
            return;
        }
        // The duration in seconds is read from the AMR file and goes both into the stored chat and
        // into the protocol message.
        int seconds = GetAmrDuration.getAmrDuration(mVoiceFile.getAbsolutePath());
        Chat chat = newOwnChat(2);
        // The file is kept and its path is stored with the chat; the raw bytes go into the
        // protocol message.
        chat.setFilePath(mVoiceFile.getAbsolutePath());
        chat.setDuration(seconds);
        send(chat, ProtocolHelper.initChat(2, null, amr, seconds));
    }

    private static byte[] readFile(File file) {
        // A missing or empty file gives null, so nothing empty is sent.
        if (!file.isFile() || file.length() == 0) {
            return null;
        }
        // The array is sized from the file length. The loop keeps reading until the array is full
        // or read returns 0 or less, because a single read may return fewer bytes than asked.
        byte[] data = new byte[(int) file.length()];
        try {
            FileInputStream in = new FileInputStream(file);
            int n = 0;
            int r;
            while (n < data.length && (r = in.read(data, n, data.length - n)) > 0) {
                n += r;
            }
            in.close();
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void onRefresh() {
        // Older pages are read off the UI thread; the list changes only on the UI thread.
        new Thread() {
            @Override
            public void run() {
                // count++ moves to the next older page for the following pull; refreshChatList
                // resets it to 1.
                final List<Chat> chats = LitePalHelper.findLastChats(count++);
                lvMsgs.post(new Runnable() {
                    @Override
                    public void run() {
                        // The result replaces the whole list, and its size beyond the current
                        // count is taken as the number of older rows added at the top. Example:
                        // with 20 shown and 40 returned, 20 were added, and selecting row 20 keeps
                        // the previously first message at the top.
                        int added = chats.size() - msgAdapter.getCount();
                        msgAdapter.setChats(chats);
                        msgAdapter.notifyDataSetChanged();
                        // Max with 0 handles a result no longer than the current list.
                        lvMsgs.setSelection(Math.max(added, 0));
                        onLoad();
                    }
                });
            }
        }.start();
    }

    @Override
    public void onLoadMore() {
        // Pull-up loading is disabled, so this only resets the header and footer.
        onLoad();
    }

    private void onLoad() {
        lvMsgs.stopRefresh();
        lvMsgs.stopLoadMore();
        // Records the time of this load for the pull header's display.
        lvMsgs.setRefreshTime(DateUtils.getCurTime());
    }

    @Override
    public void onTabSelected() {
        // lvMsgs is null until the view is built.
        if (lvMsgs != null) {
            lvMsgs.setSelection(lvMsgs.getCount() - 1);
        }
    }

    @Override
    public void onEventMainThread(Object event) {
        // Events that arrive before initView has created the adapter are dropped.
        if (msgAdapter == null) {
            return;
        }
        if (event instanceof ChatEvent) {
            ChatEvent chatEvent = (ChatEvent) event;
            // A failure shows the event's own message, or a generic one when it has none; the list
            // is reloaded either way.
            if (!chatEvent.isSucceed()) {
                ToastUtils.showShortToast(mContext, chatEvent.getMsg() != null ? chatEvent.getMsg()
                        : getString(R.string.chat_send_failed));
            }
            refreshChatList();
        } else if (event instanceof HideAddMoreViewEvent) {
            hideAddMoreView();
            emojiViewPager.setVisibility(View.GONE);
            hideKeyBoard();
        } else if (event instanceof ChatBgSetEvent) {
            ChatUtils.applyChatBg(llChatRoot);
        } else if (event instanceof LoginEvent || event instanceof WatchEvent || event instanceof FamilyMemberEvent
                || event instanceof MobileEvent || event instanceof UpdateWatchAvatarEvent
                || event instanceof UpdateMobileAvatarEvent) {
            // These events only redraw the rows; the chats are not reloaded from storage.
            msgAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Voice playback is stopped through the shared playing listener, and an ongoing recording
        // is discarded, so leaving the tab does not keep the microphone running.
        if (VoicePlayClickListener.isPlaying) {
            VoicePlayClickListener.currentPlayListener.stopPlayVoice();
        }
        finishRecording(false);
    }

    private void hideKeyBoard() {
        // Both are set in initView; before that these keyboard calls do nothing.
        if (inputMethodManager != null && etChatMsg != null) {
            inputMethodManager.hideSoftInputFromWindow(etChatMsg.getWindowToken(), 0);
        }
    }

    private void showKeyBoard() {
        if (inputMethodManager != null && etChatMsg != null) {
            etChatMsg.requestFocus();
            inputMethodManager.showSoftInput(etChatMsg, 0);
        }
    }

    private void hideAddMoreView() {
        // These views exist only after initView, so this method is a no-op until then.
        if (llAddMore != null) {
            llAddMore.setVisibility(View.GONE);
        }
        if (ivAddMore != null) {
            ivAddMore.setSelected(false);
        }
    }
}
