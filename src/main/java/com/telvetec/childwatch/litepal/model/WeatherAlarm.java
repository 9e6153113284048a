/*
 * Holds one weather warning as a LitePal row. The reply handler fills its five text fields from
 * the platform's weather message. It hands the row to the weather store, or null when the message
 * has no alarm.
 */
package com.telvetec.childwatch.litepal.model;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * A weather alarm at the current watch's city.
 */
public class WeatherAlarm extends DataSupport implements Serializable {

    /**
     * Fixed at 1, so serialized instances stay readable while the fields stay as they are.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String level;
    private String state;
    private String type;
    private String txt;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }
}
