/*
 * Converts between the editor's widgets and two ints: a time packed as hour*100+minute and a
 * seven-bit weekday mask, in both directions.
 */
package com.telvetec.childwatch.utils;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.telvetec.childwatch.R;

/**
 * Reads and fills the time editor (layout activity_time_edit): times as HHMM, weekdays as a
 * bitmask with bit 0 Sunday ... bit 6 Saturday.
 */
public class TimeEditUtils {

    /**
     * The array order fixes the bit positions, so reordering it changes the meaning of stored
     * masks.
     */
    private static final int[] WEEKDAY_IDS = {R.id.cb_sun, R.id.cb_mon, R.id.cb_tue, R.id.cb_wed,
            R.id.cb_thur, R.id.cb_fri, R.id.cb_sat};

    public static void setTime(TimePicker picker, int hhmm) {
        picker.setIs24HourView(true);
        // e.g. 2330 sets 23:30; the hour is taken mod 24, so 2400 shows 00:00.
        picker.setCurrentHour(hhmm / 100 % 24);
        picker.setCurrentMinute(hhmm % 100);
    }

    public static int getTime(TimePicker picker) {
        return picker.getCurrentHour() * 100 + picker.getCurrentMinute();
    }

    public static void setWeekDay(View root, int weekDay) {
        for (int i = 0; i < WEEKDAY_IDS.length; i++) {
            ((CheckBox) root.findViewById(WEEKDAY_IDS[i])).setChecked((weekDay >> i & 1) == 1);
        }
    }

    public static int getWeekDay(View root) {
        int weekDay = 0;
        for (int i = 0; i < WEEKDAY_IDS.length; i++) {
            if (((CheckBox) root.findViewById(WEEKDAY_IDS[i])).isChecked()) {
                // e.g. Monday and Friday checked give 2 | 32 = 34.
                weekDay |= 1 << i;
            }
        }
        return weekDay;
    }
}
