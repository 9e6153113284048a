package com.telvetec.childwatch.eventbus;

/**
 * The current watch's class-time locks were rewritten (reply to add, modify or delete).
 */
public class LockEvent extends ResultEvent {

    public LockEvent(boolean succeed, String msg) {
        super(succeed, msg);
    }
}
