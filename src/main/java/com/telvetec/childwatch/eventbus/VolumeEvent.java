package com.telvetec.childwatch.eventbus;

/**
 * Reply to a volume change; the volume is stored on the Watch row.
 */
public class VolumeEvent extends ResultEvent {

    public VolumeEvent(boolean succeed, String msg) {
        super(succeed, msg);
    }
}
