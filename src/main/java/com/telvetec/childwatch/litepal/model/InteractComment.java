/*
 * A plain object, not a LitePal model, so the store never saves it; it only travels on a post's
 * commentList.
 */
package com.telvetec.childwatch.litepal.model;

/**
 * A comment on an interaction-board post, as the comment list returns it (not stored).
 */
public class InteractComment {

    /**
     * An int, unlike the long ids of the stored models.
     */
    private int id;
    /**
     * Has a setter but no getter in this class.
     */
    private int messageId;
    private String name;
    private String message;
    /**
     * Kept as the text it was given; nothing here parses it.
     */
    private String createTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
