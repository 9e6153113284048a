package com.telvetec.childwatch.eventbus;

/**
 * Reply to a registration (bind) or login: the phone, its watches (current watch in row 1) and the current watch's lists are stored.
 */
public class LoginEvent extends ResultEvent {

    public LoginEvent(boolean succeed, String msg) {
        super(succeed, msg);
    }
}
