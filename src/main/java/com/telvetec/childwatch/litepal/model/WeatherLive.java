/*
 * Current-conditions reading for the weather shown. The reply handler builds it only when the
 * weather message has a live part; otherwise it hands null to the weather store. The city comes
 * from the weather message itself rather than from its live part. The same city is also written
 * onto the matching watch row when that row exists.
 */
package com.telvetec.childwatch.litepal.model;

import org.litepal.crud.DataSupport;

/**
 * The current weather at the current watch's city.
 */
public class WeatherLive extends DataSupport {

    private String city;
    /**
     * statusTxt holds the readable text for this same code, taken from the same live part.
     */
    private int status;  // weather code
    private String statusTxt;
    private int temp;
    private int humidity;
    private int vis;  // km
    /**
     * Air quality index, stored as sent with no range check.
     */
    private int aqi;
    private String windDirection;
    /**
     * A wind level, not a speed in distance per time.
     */
    private int windSpeed;  // level

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusTxt() {
        return statusTxt;
    }

    public void setStatusTxt(String statusTxt) {
        this.statusTxt = statusTxt;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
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

    public int getAqi() {
        return aqi;
    }

    public void setAqi(int aqi) {
        this.aqi = aqi;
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
