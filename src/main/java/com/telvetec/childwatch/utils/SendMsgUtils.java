/*
 * Sends one text message through the default SmsManager, with no sent or delivery reports.
 */
package com.telvetec.childwatch.utils;

import android.telephony.SmsManager;

/**
 * Sends SMS from this phone.
 */
public class SendMsgUtils {

    public static void sendSmsMsg2(String number, String body) {
        SmsManager.getDefault().sendTextMessage(number, null, body, null, null);
    }
}
