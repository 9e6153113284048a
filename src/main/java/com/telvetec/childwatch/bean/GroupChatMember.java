package com.telvetec.childwatch.bean;

/**
 * A member of the family group chat: a watch (type "watch", sex 1 boy / 2 girl) or a phone
 * (type "mobile"). id is the watch id or the mobile id.
 */
public class GroupChatMember {

    private String nickName;
    private long id;
    private boolean isWatch;
    private int sex;

    public GroupChatMember(String nickName, long id, String type, boolean isWatch, int sex) {
        this.nickName = nickName;
        this.id = id;
        this.isWatch = isWatch;
        this.sex = sex;
    }

    public String getNickName() {
        return nickName;
    }

    public long getId() {
        return id;
    }

    public boolean isWatch() {
        return isWatch;
    }

    public int getSex() {
        return sex;
    }
}
