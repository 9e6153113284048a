/*
 * One post of the interaction board. LitePalHelper.saveInteractMessage saves posts in batches, and
 * findInteractMessage reads them back a page at a time in row-id order, which is the order they
 * were saved. The image URLs are folded into one text column, and the comments are held only on
 * the object.
 */
package com.telvetec.childwatch.litepal.model;

import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * A post of the interaction board; the first page is kept as a cache. The post's server id is kept in msgId
 * (the row id belongs to the store), its image URLs joined by new lines, its comments not at all.
 */
public class InteractMsg extends DataSupport {

    /**
     * getId and setId read and write this field, so callers see the server's post id while the
     * store keeps its own row id. findInteractMessage orders by that row id, not by this value.
     */
    private int msgId;
    /**
     * A String here, whereas the stored models keep phone ids as long.
     */
    private String mobileId;
    private String name;
    private String message;
    private int likeCount;
    private String createTime;
    private int authorType;  // 1 official
    private int isTop;
    private int status;
    private int srcType;
    private int isLike;
    private int commentCount;
    /**
     * Starts as "" so a fresh post gives an empty array from getImageUrl.
     */
    private String imageUrls = "";
    private List<InteractComment> commentList;

    public int getId() {
        return msgId;
    }

    public void setId(int id) {
        this.msgId = id;
    }

    public String getMobileId() {
        return mobileId;
    }

    public void setMobileId(String mobileId) {
        this.mobileId = mobileId;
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

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getAuthorType() {
        return authorType;
    }

    public void setAuthorType(int authorType) {
        this.authorType = authorType;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSrcType(int srcType) {
        this.srcType = srcType;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String[] getImageUrl() {
        // Null or "" gives an empty array rather than one empty URL, since splitting "" on a line
        // break yields a single empty element.
        return imageUrls == null || imageUrls.isEmpty() ? new String[0] : imageUrls.split("\n");
    }

    public void setImageUrl(String[] imageUrl) {
        StringBuilder sb = new StringBuilder();
        // The null check sits in the loop condition, so a null array stores "" just like an empty
        // one. For {"a.jpg", "b.jpg"} the loop builds "a.jpg\nb.jpg", which getImageUrl splits
        // back into the two URLs.
        for (int i = 0; imageUrl != null && i < imageUrl.length; i++) {
            sb.append(i == 0 ? "" : "\n").append(imageUrl[i]);
        }
        this.imageUrls = sb.toString();
    }

    public List<InteractComment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<InteractComment> commentList) {
        this.commentList = commentList;
    }
}
