package com.telvetec.childwatch.view.listener;

/** What the home map's tool bar asks of the map. */
public interface ITrackViewToolsBarListener {
    /** "Locate now" was tapped. */
    void onNowPos();
}
