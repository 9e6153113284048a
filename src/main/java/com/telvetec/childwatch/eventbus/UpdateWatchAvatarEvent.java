package com.telvetec.childwatch.eventbus;

/**
 * Reply to "watch avatar changed" (27).
 */
public class UpdateWatchAvatarEvent extends ResultEvent {

    public UpdateWatchAvatarEvent(boolean succeed, String msg) {
        super(succeed, msg);
    }
}
