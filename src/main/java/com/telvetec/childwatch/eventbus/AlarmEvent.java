package com.telvetec.childwatch.eventbus;

/**
 * The current watch's alarms were rewritten (reply to add, modify or delete).
 */
public class AlarmEvent extends ResultEvent {

    public AlarmEvent(boolean succeed, String msg) {
        super(succeed, msg);
    }
}
