package com.telvetec.childwatch.eventbus;

/**
 * Reply to a submitted SMS code (the phone's account and watches are stored), and the push to an invited phone whose new watch is stored.
 */
public class SubmitVerificationEvent extends ResultEvent {

    public SubmitVerificationEvent(boolean succeed, String msg) {
        super(succeed, msg);
    }
}
