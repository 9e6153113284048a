/*
 * Holds one message row of the family chat. LitePalHelper reads the rows newest first, by time
 * with the row id breaking ties, then reverses them so a page shows the oldest first. The SOS,
 * warn and fenceNotice flags mark alert rows, while type, text, filePath and duration carry an
 * ordinary message.
 */
package com.telvetec.childwatch.litepal.model;

import org.litepal.crud.DataSupport;

/**
 * A chat message of the family group (text, voice, or an alert from the watch).
 */
public class Chat extends DataSupport {

    /**
     * There is a getter but no setter here, so only the store fills it in;
     * LitePalHelper.updateChatReadState uses it to pick the row it updates.
     */
    private long id;  // the row id
    private long mobileId;  // sender phone, -1 when the watch sent it
    private long watchId;
    private int clientType;  // 1 watch, 2/3 phone
    private String nickName;
    /**
     * Two chats with the same time are ordered by row id, so the one saved later counts as newer
     * in findLastChats and getLastChat.
     */
    private long time;  // ms
    private int type;  // 1 text, 2 voice
    private String text;
    /**
     * Goes with type 2, and duration gives the same message's length in seconds.
     */
    private String filePath;  // local AMR file of a voice message
    private int duration;  // voice seconds
    /**
     * updateChatReadState sets this flag on the object. It writes the flag to the stored row
     * through a fresh Chat that has only read set, rather than by saving this object.
     */
    private boolean read;
    private boolean SOS;
    private boolean warn;  // low battery / reminder
    private boolean fenceNotice;
    private double lat;
    private double lon;
    /**
     * Starts as "" rather than null, so a reader gets "" until the setter is called; the setter
     * takes any value, null included.
     */
    private String childLocation = "";  // address of an SOS position, "" until known

    public long getId() {
        return id;
    }

    public long getMobileId() {
        return mobileId;
    }

    public void setMobileId(long mobileId) {
        this.mobileId = mobileId;
    }

    public long getWatchId() {
        return watchId;
    }

    public void setWatchId(long watchId) {
        this.watchId = watchId;
    }

    public int getClientType() {
        return clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isSOS() {
        return SOS;
    }

    public void setSOS(boolean SOS) {
        this.SOS = SOS;
    }

    public boolean isWarn() {
        return warn;
    }

    public void setWarn(boolean warn) {
        this.warn = warn;
    }

    public boolean isFenceNotice() {
        return fenceNotice;
    }

    public void setFenceNotice(boolean fenceNotice) {
        this.fenceNotice = fenceNotice;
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

    public String getChildLocation() {
        return childLocation;
    }

    public void setChildLocation(String childLocation) {
        this.childLocation = childLocation;
    }
}
