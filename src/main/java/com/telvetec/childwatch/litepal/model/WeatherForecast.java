/*
 * One row per forecast day. The reply handler builds these in the order the platform lists the
 * days and passes them as one list to the weather store, together with the live reading and any
 * alarm. Every field is copied unchanged from the message; nothing here derives or checks a value.
 */
package com.telvetec.childwatch.litepal.model;

import org.litepal.crud.DataSupport;

/**
 * One day of the forecast at the current watch's city.
 */
public class WeatherForecast extends DataSupport {

    /**
     * A long in yyyyMMdd form compares and sorts in the same order as the days themselves, because
     * year, month and day run from most to least significant digits.
     */
    private long day;  // yyyyMMdd
    /**
     * Numeric condition codes for day and night; dayStatusTxt and nightStatusTxt hold the matching
     * text from the same forecast entry.
     */
    private int dayStatus;
    private int nightStatus;
    private String dayStatusTxt;
    private String nightStatusTxt;
    /**
     * Both bounds are stored exactly as sent.
     */
    private int tempMin;
    private int tempMax;
    private int humidity;
    /**
     * Visibility and windSpeed are copied without any unit conversion.
     */
    private int vis;
    private String windDirection;
    private int windSpeed;

    public long getDay() {
        return day;
    }

    public void setDay(long day) {
        this.day = day;
    }

    public int getDayStatus() {
        return dayStatus;
    }

    public void setDayStatus(int dayStatus) {
        this.dayStatus = dayStatus;
    }

    public int getNightStatus() {
        return nightStatus;
    }

    public void setNightStatus(int nightStatus) {
        this.nightStatus = nightStatus;
    }

    public String getDayStatusTxt() {
        return dayStatusTxt;
    }

    public void setDayStatusTxt(String dayStatusTxt) {
        this.dayStatusTxt = dayStatusTxt;
    }

    public String getNightStatusTxt() {
        return nightStatusTxt;
    }

    public void setNightStatusTxt(String nightStatusTxt) {
        this.nightStatusTxt = nightStatusTxt;
    }

    public int getTempMin() {
        return tempMin;
    }

    public void setTempMin(int tempMin) {
        this.tempMin = tempMin;
    }

    public int getTempMax() {
        return tempMax;
    }

    public void setTempMax(int tempMax) {
        this.tempMax = tempMax;
    }

    public int getHumidity() {
        return humidity;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public int getVis() {
        return vis;
    }

    public void setVis(int vis) {
        this.vis = vis;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public int getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(int windSpeed) {
        this.windSpeed = windSpeed;
    }
}
