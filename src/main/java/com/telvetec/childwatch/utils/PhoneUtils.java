package com.telvetec.childwatch.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneUtils {

    private final TelephonyManager telephonyManager;

    public PhoneUtils(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** False when no SIM card is inserted (or its state is not known). */
    public boolean checkHasSim() {
        int state = telephonyManager.getSimState();
        return state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN;
    }
}
