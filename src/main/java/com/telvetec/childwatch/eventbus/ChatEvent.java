package com.telvetec.childwatch.eventbus;

/**
 * The chats changed. An incoming chat is stored before this is posted: from a watch it carries
 * mobileId -1, from another phone watchId -1 (both raise the unread badge); the reply to this
 * phone's own chat carries both real ids, and the no-argument form (0, 0) just asks for a reload.
 */
public class ChatEvent extends ResultEvent {

    private long mobileId;
    private long watchId;

    public ChatEvent() {
        this(0, 0);
    }

    public ChatEvent(long mobileId, long watchId) {
        this(mobileId, watchId, true, null);
    }

    public ChatEvent(long mobileId, long watchId, boolean succeed, String msg) {
        super(succeed, msg);
        this.mobileId = mobileId;
        this.watchId = watchId;
    }

    public long getMobileId() {
        return mobileId;
    }

    public long getWatchId() {
        return watchId;
    }
}
