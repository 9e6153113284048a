/*
 * On a long-press of a chat avatar, looks up the sender's display name in local storage and hands
 * it to the message fragment, which adds it to the input.
 */
package com.telvetec.childwatch.activity.chat;

import android.view.View;

import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Chat;
import com.telvetec.childwatch.view.tab.TabMsgFragment;

/**
 * Long-press on an avatar puts "@name " into the chat input.
 */
public class AvatarOnLongClickListener implements View.OnLongClickListener {

    private Chat chat;
    private TabMsgFragment fragment;

    public AvatarOnLongClickListener(Chat chat, TabMsgFragment fragment) {
        this.chat = chat;
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View v) {
        // The same name as the bubble shows (ChatMsgAdapter).
        String name;
        // Own messages use this phone's nickname. Messages with clientType 1 are looked up by
        // watch id, and all others by the sender's mobile id.
        if (chat.getMobileId() == LitePalHelper.getMobileId()) {
            name = LitePalHelper.getMobileNickName();
        } else if (chat.getClientType() == 1) {
            name = LitePalHelper.getNickNameByWatchId(chat.getWatchId());
        } else {
            name = LitePalHelper.getNickNameByMobileId(chat.getMobileId());
        }
        // An empty lookup falls back to the nickname stored on the Chat row itself. The lookups
        // must return non-null for equals to be called.
        fragment.appendAtNickName(name.equals("") ? chat.getNickName() : name);
        return true;
    }
}
