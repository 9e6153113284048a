package com.telvetec.childwatch.eventbus;

/**
 * Posted when the platform's SMS with the verification code arrives.
 */
public class SMSEvent {

    private String code;

    public SMSEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
