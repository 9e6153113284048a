/*
 * Chat screen for one watch, which arrives in the intent as a serializable Watch and supplies the
 * title. It loads chats from LitePalHelper.findLastChats into a pull-to-refresh list and scrolls
 * to the last row. Each pull then asks for a further set with a growing argument. The input bar
 * switches between text and voice mode and toggles an emoji pager and an add-more panel, keeping
 * the soft keyboard in step. Touching the message list closes the panel and the keyboard. The
 * love, unlove and monitor buttons only show toasts.
 */
package com.telvetec.childwatch.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.adapter.EmojiPageAdapter;
import com.telvetec.childwatch.adapter.SingleChatMsgAdapter;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Chat;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.utils.DateUtils;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.refresh.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 单独聊天
 */
public class SingleChatActivity extends ScrollerBaseUIActivity implements View.OnClickListener, XListView.IXListViewListener {
    /**
     * Intent key shared by openSingleChatActivity and onCreate.
     */
    private static final String EXTRA_WATCH = "watch";

    private XListView lvMsgs;
    private SingleChatMsgAdapter msgAdapter;

    private Watch mWatch;
    private ImageView ivSwitchInput;
    private TextView tvVoice;
    private ImageView ivAddMore;
    private ImageView ivMyemoji;
    private EditText etChatMsg;
    private LinearLayout llAddMore;
    private ViewPager emojiViewPager;

    /**
     * onCreate reads the extra with getSerializableExtra, so the watch travels as a Serializable.
     */
    public static Intent openSingleChatActivity(Context context, Watch watch) {
        Intent intent = new Intent(context, SingleChatActivity.class);
        intent.putExtra(EXTRA_WATCH, watch);
        return intent;
    }

    private InputMethodManager inputMethodManager;

    //加载更多
    private int count = 1;

    private TextView tvLove;
    private TextView tvUnLove;
    private TextView tvMonitor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWatch = (Watch) getIntent().getSerializableExtra(EXTRA_WATCH);
        // The title comes from the watch passed in the intent, so the screen must be opened with
        // that extra.
        mTitleBar.setTitle(mWatch.getNickName());
        backListener();

        View view = mInflater.inflate(R.layout.activity_single_chat, null);
        addMainView(view);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        ivSwitchInput = (ImageView) view.findViewById(R.id.iv_switch_input);
        ivSwitchInput.setOnClickListener(this);
        tvVoice = (TextView) view.findViewById(R.id.tv_voice);
        tvVoice.setOnTouchListener(new SendVoiceOnTouchListener());

        ivAddMore = (ImageView) view.findViewById(R.id.iv_add_more);
        ivAddMore.setOnClickListener(this);
        ivMyemoji = (ImageView) view.findViewById(R.id.iv_myemoji);
        ivMyemoji.setOnClickListener(this);
        etChatMsg = (EditText) view.findViewById(R.id.et_chat_msg);
        llAddMore = (LinearLayout) view.findViewById(R.id.ll_add_more);
        //viewPager
        initViewPager(view);
        tvLove = (TextView) view.findViewById(R.id.tv_love);
        tvLove.setOnClickListener(this);
        tvUnLove = (TextView) view.findViewById(R.id.tv_unlove);
        tvUnLove.setOnClickListener(this);
        tvMonitor = (TextView) view.findViewById(R.id.tv_monitor);
        tvMonitor.setOnClickListener(this);
        lvMsgs = (XListView) view.findViewById(R.id.lv_singe_msgs);
        lvMsgs.setPullRefreshEnable(true);
        lvMsgs.setPullLoadEnable(true);
        lvMsgs.setAutoLoadEnable(false);
        lvMsgs.setXListViewListener(this);
        lvMsgs.setRefreshTime(DateUtils.getCurTime());
        lvMsgs.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //隐藏添加更多功能
                hideAddMoreView();
                hideKeyBoard();
                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // handles taps after the panels close.
                return false;
            }
        });

        // The list starts from findLastChats(0); later sets come from onRefresh.
        msgAdapter = new SingleChatMsgAdapter(mBaseActivity, LitePalHelper.findLastChats(0));
        lvMsgs.setAdapter(msgAdapter);

        // Starts at the last row so the newest message shows.
        lvMsgs.setSelection(lvMsgs.getCount() - 1);

    }

    /**
     * The pager's three pages are the guide_1 to guide_3 images, wrapped in an EmojiPageAdapter.
     */
    private void initViewPager(View view) {
        emojiViewPager = (ViewPager) view.findViewById(R.id.emoji_view_pager);
        List<View> mList = new ArrayList<>();
        ImageView img1 = new ImageView(this);
        img1.setImageResource(R.mipmap.guide_1);
        ImageView img2 = new ImageView(this);
        img2.setImageResource(R.mipmap.guide_2);
        ImageView img3 = new ImageView(this);
        img3.setImageResource(R.mipmap.guide_3);

        mList.add(img1);
        mList.add(img2);
        mList.add(img3);

        EmojiPageAdapter adapter = new EmojiPageAdapter(mList);
        emojiViewPager.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_switch_input:
                //切换输入模式
                switchInputMode(!ivSwitchInput.isSelected());
                break;
            case R.id.iv_myemoji:
                emojiViewPager.setVisibility(emojiViewPager.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                // Dragging of the parent scroll view is off while the emoji pager is visible, and
                // turned back on when it hides.
                parentScrollView.setDrag(!(emojiViewPager.getVisibility() == View.VISIBLE));
                hideKeyBoard();
                break;
            case R.id.iv_add_more:
                //显示更多功能
                llAddMore.setVisibility(llAddMore.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                // The button's selected state mirrors whether the panel is visible after the
                // toggle.
                ivAddMore.setSelected(llAddMore.getVisibility() == View.VISIBLE ? true : false);
                hideKeyBoard();
                break;
            case R.id.tv_love:
                ToastUtils.showShortToast(mBaseActivity, "爱心");
                break;
            case R.id.tv_unlove:
                ToastUtils.showShortToast(mBaseActivity, "伤心");
                break;
            case R.id.tv_monitor:
                ToastUtils.showShortToast(mBaseActivity, "监听");
                break;
        }
    }

    /**
     * 切换输入模式，语音、文本
     */
    private void switchInputMode(boolean isSelect) {
        ivSwitchInput.setSelected(isSelect);
        // Example: isSelect true shows the voice button and hides the text field and the keyboard.
        // False shows the field, focuses it and opens the keyboard. The add-more panel closes in
        // both cases.
        tvVoice.setVisibility(isSelect ? View.VISIBLE : View.GONE);
        etChatMsg.setVisibility(!isSelect ? View.VISIBLE : View.GONE);
        //显隐键盘
        if (isSelect) {
            hideKeyBoard();
        } else {
            showKeyBoard();
        }
        hideAddMoreView();
    }

    /**
     * Touches are never consumed, so the voice button's normal touch handling still runs.
     */
    class SendVoiceOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    }

    @Override
    public void onRefresh() {
        // The query runs on a background thread. setChats, notifyDataSetChanged and onLoad are
        // posted to the list so they run on the UI thread.
        new Thread() {
            @Override
            public void run() {
                // count starts at 1 and is incremented after each use. The first pull passes 1,
                // the next 2, and so on, while the initial list used 0.
                final List<Chat> chats = LitePalHelper.findLastChats(count++);
                lvMsgs.post(new Runnable() {
                    @Override
                    public void run() {
                        msgAdapter.setChats(chats);
                        msgAdapter.notifyDataSetChanged();
                        onLoad();
                    }
                });
            }
        }.start();
    }

    @Override
    public void onLoadMore() {
        // Load-more only ends the list's refresh and load states and updates the time; it queries
        // nothing.
        onLoad();
    }

    /**
     * Ends both the refresh and load-more states and stamps the current time as the last refresh.
     */
    private void onLoad() {
        lvMsgs.stopRefresh();
        lvMsgs.stopLoadMore();
        lvMsgs.setRefreshTime(DateUtils.getCurTime());
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyBoard() {
        // Does nothing until both the input manager and the text field are set.
        if (inputMethodManager != null && etChatMsg != null) {
            inputMethodManager.hideSoftInputFromWindow(etChatMsg.getWindowToken(), 0);
        }
    }

    private void showKeyBoard() {
        if (inputMethodManager != null && etChatMsg != null) {
            // The field takes focus first, so the keyboard opens for it.
            etChatMsg.requestFocus();
            inputMethodManager.showSoftInput(etChatMsg, 0);
        }
    }

    /**
     * 隐藏添加更多功能控件
     */
    private void hideAddMoreView() {
        if (llAddMore != null) {
            llAddMore.setVisibility(View.GONE);
        }
    }


}
