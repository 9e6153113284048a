package com.telvetec.childwatch.eventbus;

/**
 * Push: this phone was invited to a watch, which is stored.
 */
public class BindOrUnbindWatchEvent extends ResultEvent {

    public BindOrUnbindWatchEvent(boolean succeed, String msg) {
        super(succeed, msg);
    }
}
