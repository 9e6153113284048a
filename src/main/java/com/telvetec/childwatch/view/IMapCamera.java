package com.telvetec.childwatch.view;

/** The camera side of a map view (TrackView keeps one, MapCameraimp). */
public interface IMapCamera {
}
