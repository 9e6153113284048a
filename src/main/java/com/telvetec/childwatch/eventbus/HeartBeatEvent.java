package com.telvetec.childwatch.eventbus;

/**
 * The current watch's position, battery and state were stored (push, or reply to "locate now").
 */
public class HeartBeatEvent extends ResultEvent {

    public HeartBeatEvent(boolean succeed, String msg) {
        super(succeed, msg);
    }
}
