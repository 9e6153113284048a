package com.telvetec.childwatch.view.listener;

import android.view.View;

import com.telvetec.childwatch.view.widget.TrackViewToolsBar;

/** "Locate now" on the home map's tool bar (the button and its spinner): asks the bar's listener. */
public class NowPosListener implements View.OnClickListener {

    private final TrackViewToolsBar toolsBar;

    public NowPosListener(TrackViewToolsBar toolsBar) {
        this.toolsBar = toolsBar;
    }

    @Override
    public void onClick(View view) {
        if (toolsBar.getTrackViewToolsBarListener() != null) {
            toolsBar.getTrackViewToolsBarListener().onNowPos();
        }
    }
}
