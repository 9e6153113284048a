/*
 * One contact in a watch's phone book. LitePalHelper.savePhoneBooks saves it, replacing that
 * watch's rows and keeping the list order.
 */
package com.telvetec.childwatch.litepal.model;

import org.litepal.crud.DataSupport;

/**
 * An entry of the watch's phone book; rows keep the watch's own order.
 */
public class PhoneBook extends DataSupport {

    /**
     * savePhoneBooks overwrites this with the watch the list is saved for.
     */
    private long watchId;
    private String nickName;
    /**
     * Held as a number, so a leading zero of a dialled number, such as the 0 of an area code, is
     * not kept.
     */
    private long number;
    private boolean father;
    private boolean mother;

    public long getWatchId() {
        return watchId;
    }

    public void setWatchId(long watchId) {
        this.watchId = watchId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getNumber() {
        return number;
    }

    public void setNumber(long number) {
        this.number = number;
    }

    public boolean isFather() {
        return father;
    }

    public void setFather(boolean father) {
        this.father = father;
    }

    public boolean isMother() {
        return mother;
    }

    public void setMother(boolean mother) {
        this.mother = mother;
    }
}
