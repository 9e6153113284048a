package com.telvetec.childwatch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.telvetec.childwatch.eventbus.SwitchSIMEvent;

import de.greenrobot.event.EventBus;

/**
 * SIM watcher: keeps the serial number of the SIM card in use; a ready SIM with another serial
 * posts SwitchSIMEvent (HomeBaseUiActivity then clears the data and offers to exit).
 */
public class SimStateReceiver extends BroadcastReceiver {

    private static final String PREFS = "sim";
    private static final String SERIAL = "serial";

    @Override
    public void onReceive(Context context, Intent intent) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return;
        }
        String serial = telephony.getSimSerialNumber();
        if (TextUtils.isEmpty(serial)) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String known = prefs.getString(SERIAL, null);
        if (!serial.equals(known)) {
            prefs.edit().putString(SERIAL, serial).apply();
            if (known != null) {
                EventBus.getDefault().post(new SwitchSIMEvent());
            }
        }
    }
}
