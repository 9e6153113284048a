package com.telvetec.childwatch.activity.chat;

import android.app.Activity;
import android.view.View;

import com.telvetec.childwatch.eventbus.SOSClickEvent;
import com.telvetec.childwatch.litepal.model.Chat;

import de.greenrobot.event.EventBus;

/**
 * A tap on an SOS bubble: the home screen turns to the map tab, which shows the watch's position.
 */
public class SOSClickcListener implements View.OnClickListener {

    public SOSClickcListener(Chat chat) {
    }

    @Override
    public void onClick(View v) {
        EventBus.getDefault().post(new SOSClickEvent());
        // In the single chat the home screen's map lies behind this screen.
        if (v.getContext() instanceof SingleChatActivity) {
            ((Activity) v.getContext()).finish();
        }
    }
}
