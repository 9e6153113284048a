/*
 * Forwards the now-position button to locationWatch on the TrackView that is given once at
 * construction.
 */
package com.telvetec.childwatch.amap.listener;

import com.telvetec.childwatch.amap.view.TrackView;
import com.telvetec.childwatch.view.listener.ITrackViewToolsBarListener;

/** The home map's tool bar acting on TrackView. */
public class TrackViewBarListenerimp implements ITrackViewToolsBarListener {

    private final TrackView trackView;

    public TrackViewBarListenerimp(TrackView trackView) {
        this.trackView = trackView;
    }

    @Override
    public void onNowPos() {
        trackView.locationWatch();
    }
}
