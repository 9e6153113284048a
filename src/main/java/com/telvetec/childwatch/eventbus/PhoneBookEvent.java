package com.telvetec.childwatch.eventbus;

/**
 * The current watch's phone book was rewritten (reply to add, modify, delete or a dad/mom tag).
 */
public class PhoneBookEvent extends ResultEvent {

    public PhoneBookEvent(boolean succeed, String msg) {
        super(succeed, msg);
    }
}
