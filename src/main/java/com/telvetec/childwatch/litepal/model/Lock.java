/*
 * A class-time period of a watch. LitePalHelper.saveLocks saves it per watch, and findLocks reads
 * it back in saved order; like Watch and FamilyMember it is Serializable.
 */
package com.telvetec.childwatch.litepal.model;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * A class-time (stealth) period of the watch; rows keep the watch's own order.
 */
public class Lock extends DataSupport implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * saveLocks overwrites this with the watch the list is saved for.
     */
    private long watchId;
    private boolean enable;
    /**
     * 8:05 is stored as 805 and 22:30 as 2230.
     */
    private int startTime;  // HHMM
    private int endTime;  // HHMM
    /**
     * Monday to Friday sets bits 1 to 5, which gives 2+4+8+16+32 = 62; every day of the week gives
     * 127.
     */
    private int weekDay;  // bit 0 Sunday .. bit 6 Saturday

    public long getWatchId() {
        return watchId;
    }

    public void setWatchId(long watchId) {
        this.watchId = watchId;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(int weekDay) {
        this.weekDay = weekDay;
    }
}
