package com.telvetec.childwatch.eventbus;

/**
 * The outcome of a request to the watch platform: posted by the response handler after it has written
 * the reply into the database, on failure too (then msg is the platform's text).
 */
public class ResultEvent {

    private boolean succeed;
    private String msg;

    public ResultEvent(boolean succeed, String msg) {
        this.succeed = succeed;
        this.msg = msg;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public String getMsg() {
        return msg;
    }
}
