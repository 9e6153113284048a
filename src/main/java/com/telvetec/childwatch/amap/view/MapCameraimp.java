/*
 * Implements IMapCamera and keeps no state; the TrackView argument is not stored.
 */
package com.telvetec.childwatch.amap.view;

import com.telvetec.childwatch.view.IMapCamera;

/** TrackView's map camera. */
public class MapCameraimp implements IMapCamera {

    public MapCameraimp(TrackView trackView) {
    }
}
