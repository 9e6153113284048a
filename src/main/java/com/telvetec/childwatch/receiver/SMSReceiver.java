package com.telvetec.childwatch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.SmsMessage;

import com.telvetec.childwatch.eventbus.SMSEvent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;

/**
 * Incoming SMS: the verification code in it (the first group of 4 to 6 digits standing alone)
 * is posted as SMSEvent, which NewLoginActivity puts into its code field.
 */
public class SMSReceiver extends BroadcastReceiver {

    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

    @Override
    public void onReceive(Context context, Intent intent) {
        Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
        if (pdus == null) {
            return;
        }
        StringBuilder body = new StringBuilder();
        for (Object pdu : pdus) {
            SmsMessage sms = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? SmsMessage.createFromPdu((byte[]) pdu, intent.getStringExtra("format"))
                    : SmsMessage.createFromPdu((byte[]) pdu);
            body.append(sms.getMessageBody());
        }
        Matcher code = CODE.matcher(body);
        if (code.find()) {
            EventBus.getDefault().post(new SMSEvent(code.group()));
        }
    }
}
