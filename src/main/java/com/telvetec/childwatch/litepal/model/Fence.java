/*
 * One safe zone: a circle of radius metres around lat and lon. LitePalHelper.saveFences saves it
 * per watch, and findFences reads it back in saved order.
 */
package com.telvetec.childwatch.litepal.model;

import org.litepal.crud.DataSupport;

/**
 * A safe zone of the watch ("家" home, "学校" school).
 */
public class Fence extends DataSupport {

    /**
     * saveFences sets this to the watch the list belongs to; findFences selects rows by the
     * current watch's id.
     */
    private long watchId;
    private String name;
    private double lat;
    private double lon;
    private double radius;  // metres

    public long getWatchId() {
        return watchId;
    }

    public void setWatchId(long watchId) {
        this.watchId = watchId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }
}
