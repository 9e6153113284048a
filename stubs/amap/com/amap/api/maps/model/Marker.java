/*
 * Stand-in for the AMap SDK's Marker: a marker the map keeps in memory. It may be moved
 * from any thread (TimeHelperActivity's replay does). destroy() takes it off the map.
 */
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private volatile LatLng position;
    private volatile BitmapDescriptor icon;
    private volatile String title;
    private volatile float rotateAngle;
    private volatile boolean infoWindowShown;

    /** Made by AMap.addMarker; owner is the map's marker list. */
    public Marker(MarkerOptions options, List<Marker> owner) {
        this.owner = owner;
        position = options.getPosition();
        icon = options.getIcon();
        title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void destroy() {
        owner.remove(this);
    }
}
