package com.telvetec.childwatch.eventbus;

/**
 * Reply to an invitation of a phone number; msg is the platform's text on failure.
 */
public class InviteBindEvent extends ResultEvent {

    public InviteBindEvent(boolean succeed, String msg) {
        super(succeed, msg);
    }
}
