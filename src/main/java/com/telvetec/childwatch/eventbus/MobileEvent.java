package com.telvetec.childwatch.eventbus;

/**
 * Reply to a change of this phone's nickname or number.
 */
public class MobileEvent extends ResultEvent {

    public MobileEvent(boolean succeed, String msg) {
        super(succeed, msg);
    }
}
