/*
 * The child's watch as stored on the phone. LitePalHelper.saveWatchs rewrites the whole table with
 * the current watch first so it lands in row id 1, and getCurLoginWatch reads that row, falling
 * back to the first row if it is gone. The other stored lists point to a watch through its
 * watchId, not through the row id. The fields hold the child's profile, the last position and
 * battery, and the automatic power schedule.
 */
package com.telvetec.childwatch.litepal.model;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * The child's watch. Row id 1 is the current (logged-in) watch.
 */
public class Watch extends DataSupport implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Separate from the LitePal row id; findWatchById and every per-watch list match on this
     * value.
     */
    private long watchId;  // the platform's watch id
    /**
     * While this is 0 or below, getCurWatchNumber returns "" instead of the digits.
     */
    private long number;  // the watch's SIM number, 0 = unknown
    /**
     * Starts as "", but setNickName accepts null; getNickNameByWatchId returns "" for null.
     */
    private String nickName = "";
    private int gender;  // 1 boy, 2 girl
    private int age;
    private int height;  // cm
    private int weight;  // kg
    private int grade;
    private String avatar;
    private int volume;  // 0..7
    /**
     * getCurWatchOnlineState treats only 1 as online, so any other value reads as offline.
     */
    private int status;  // 1 online, 0 offline
    private int battery;  // percent
    private int locationType;  // 1 GPS, 2 WiFi, 3 cell
    private double lat;
    private double lon;
    /**
     * Kept as the platform's text; nothing in this class parses it.
     */
    private String locationTime;  // time of the last position, as the platform sends it
    private String city;  // city of the last position, for the weather
    private boolean powerSwitch;  // automatic power off/on enabled
    /**
     * 22:00 is stored as 2200 and 7:00 as 700, since an int keeps no leading zero; powerOnTime
     * follows the same form.
     */
    private int powerOffTime;  // HHMM
    private int powerOnTime;  // HHMM

    public long getWatchId() {
        return watchId;
    }

    public void setWatchId(long watchId) {
        this.watchId = watchId;
    }

    public long getNumber() {
        return number;
    }

    public void setNumber(long number) {
        this.number = number;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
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

    public String getLocationTime() {
        return locationTime;
    }

    public void setLocationTime(String locationTime) {
        this.locationTime = locationTime;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public boolean isPowerSwitch() {
        return powerSwitch;
    }

    public void setPowerSwitch(boolean powerSwitch) {
        this.powerSwitch = powerSwitch;
    }

    public int getPowerOffTime() {
        return powerOffTime;
    }

    public void setPowerOffTime(int powerOffTime) {
        this.powerOffTime = powerOffTime;
    }

    public int getPowerOnTime() {
        return powerOnTime;
    }

    public void setPowerOnTime(int powerOnTime) {
        this.powerOnTime = powerOnTime;
    }
}
