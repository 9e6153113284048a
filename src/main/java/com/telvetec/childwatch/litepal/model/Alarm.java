package com.telvetec.childwatch.litepal.model;

import org.litepal.crud.DataSupport;

/**
 * An alarm clock of the watch; rows keep the watch's own order.
 */
public class Alarm extends DataSupport {

    private long watchId;
    private boolean enable;
    private int time;  // HHMM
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

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(int weekDay) {
        this.weekDay = weekDay;
    }
}
