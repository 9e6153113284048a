/*
 * Shows the bundled ChatUtils.CHAT_BGS images in a grid. Tapping one saves its index through
 * ChatUtils, posts a ChatBgSetEvent on the default EventBus so subscribers can react, and closes.
 * Grid positions are indexes into CHAT_BGS, so a saved index only stays meaningful while that
 * array keeps its order.
 */
package com.telvetec.childwatch.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.eventbus.ChatBgSetEvent;
import com.telvetec.childwatch.utils.ChatUtils;
import com.telvetec.childwatch.view.MyGridview;

import de.greenrobot.event.EventBus;

/**
 * The built-in chat backgrounds; a pick becomes the chat background.
 */
public class SelectChatBgActivity extends ScrollerBaseUIActivity {

    /**
     * The new screen slides in with push_left_acc, and the calling screen gets no exit animation.
     */
    public static void enterSelectChatBgActivity(Activity activity) {
        activity.startActivity(new Intent(activity, SelectChatBgActivity.class));
        activity.overridePendingTransition(R.anim.push_left_acc, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle(getString(R.string.select_chat_bg));
        backListener();
        MyGridview gvChatBg = (MyGridview) mInflater.inflate(R.layout.activity_select_chat_bg, null);
        addMainView(gvChatBg);
        // Tile height is 160 dp converted to pixels; at a density of 2.0 this gives 320 px.
        final int height = (int) (160 * getResources().getDisplayMetrics().density);
        gvChatBg.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return ChatUtils.CHAT_BGS.length;
            }

            @Override
            public Object getItem(int position) {
                return ChatUtils.CHAT_BGS[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view can be cast to ImageView because this adapter only ever creates
                // ImageViews. Each view is reset to the full cell width and the fixed height and
                // is centre-cropped.
                ImageView iv = convertView != null ? (ImageView) convertView : new ImageView(mBaseActivity);
                iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setImageResource(ChatUtils.CHAT_BGS[position]);
                return iv;
            }
        });
        gvChatBg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice is saved before the event is posted, so a receiver that reads the
                // setting sees the new value.
                ChatUtils.saveChatBg(mBaseActivity, position);
                EventBus.getDefault().post(new ChatBgSetEvent());
                finish();
            }
        });
    }
}
