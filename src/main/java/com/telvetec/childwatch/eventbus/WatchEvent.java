package com.telvetec.childwatch.eventbus;

/**
 * Reply to a change of the watch's record (unbind=false), or to an unbind (unbind=true: the Watch
 * table holds the watches still bound, the current one in row 1).
 */
public class WatchEvent extends ResultEvent {

    private boolean unbind;

    public WatchEvent(boolean succeed, String msg, boolean unbind) {
        super(succeed, msg);
        this.unbind = unbind;
    }

    public boolean isUnbind() {
        return unbind;
    }
}
