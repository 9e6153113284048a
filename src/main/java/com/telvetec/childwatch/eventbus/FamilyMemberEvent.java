package com.telvetec.childwatch.eventbus;

/**
 * The current watch's family members were rewritten (reply to an unbind or a dad/mom tag, or a push).
 */
public class FamilyMemberEvent extends ResultEvent {

    public FamilyMemberEvent(boolean succeed, String msg) {
        super(succeed, msg);
    }
}
