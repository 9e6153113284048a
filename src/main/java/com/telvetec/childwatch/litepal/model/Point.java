/*
 * One position on a watch's history track. LitePalHelper.findTrack selects a day's points by date
 * and watchId and sorts them by time, and clearOneDayLocalHistoryTrack deletes by the same pair.
 */
package com.telvetec.childwatch.litepal.model;

import org.litepal.crud.DataSupport;

/**
 * A point of a watch's history track.
 */
public class Point extends DataSupport {

    private long watchId;
    /**
     * findTrack matches this field exactly against the day it is given, so it must use the same
     * yyyyMMdd form.
     */
    private long date;  // yyyyMMdd
    /**
     * The digits are fixed width, so numeric order is time order, which is what findTrack's sort
     * relies on; the first eight digits give the day in the same form as date.
     */
    private long time;  // yyyyMMddHHmmss
    private double lat;
    private double lon;
    private int locationType;

    public long getWatchId() {
        return watchId;
    }

    public void setWatchId(long watchId) {
        this.watchId = watchId;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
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

    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }
}
