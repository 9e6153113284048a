package com.telvetec.childwatch.amap.view;

import com.telvetec.childwatch.view.IMapCamera;

/** TrackView's map camera. */
public class MapCameraimp implements IMapCamera {

    private final TrackView trackView;

    public MapCameraimp(TrackView trackView) {
        this.trackView = trackView;
    }
}
