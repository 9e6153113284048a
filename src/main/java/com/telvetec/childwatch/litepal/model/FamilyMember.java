/*
 * One phone bound to a watch. LitePalHelper.saveFamilyMembers stores it, replacing all of that
 * watch's rows and keeping the list order, and findFamilyMembers reads the current watch's rows
 * back by row id. It is Serializable with a fixed version id.
 */
package com.telvetec.childwatch.litepal.model;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * A phone bound to the current watch.
 */
public class FamilyMember extends DataSupport implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * saveFamilyMembers overwrites this with the watch the list is saved for, whatever the caller
     * set.
     */
    private long watchId;
    private long mobileId;
    /**
     * May be null; getNickNameByMobileId returns "" in that case, and it reads the first row with
     * a matching mobileId whatever its watch.
     */
    private String nickName;
    private long number;  // 0 = unknown
    private boolean admin;
    private boolean father;
    private boolean mother;

    public long getWatchId() {
        return watchId;
    }

    public void setWatchId(long watchId) {
        this.watchId = watchId;
    }

    public long getMobileId() {
        return mobileId;
    }

    public void setMobileId(long mobileId) {
        this.mobileId = mobileId;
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

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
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
