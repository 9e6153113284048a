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
        String known = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(SERIAL, null);
        if (record(context) && known != null) {
            EventBus.getDefault().post(new SwitchSIMEvent());
        }
    }

    /** Keeps the serial of the ready SIM (also at each login); true when it differs from the one kept. */
    public static boolean record(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return false;
        }
        String serial = telephony.getSimSerialNumber();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (TextUtils.isEmpty(serial) || serial.equals(prefs.getString(SERIAL, null))) {
            return false;
        }
        prefs.edit().putString(SERIAL, serial).apply();
        return true;
    }
}
