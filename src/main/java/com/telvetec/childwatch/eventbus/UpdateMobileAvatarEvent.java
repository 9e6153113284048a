package com.telvetec.childwatch.eventbus;

/**
 * Reply to "phone avatar changed" (28).
 */
public class UpdateMobileAvatarEvent extends ResultEvent {

    public UpdateMobileAvatarEvent(boolean succeed, String msg) {
        super(succeed, msg);
    }
}
