package com.telvetec.childwatch.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** The current time, e.g. for a list's "refreshed at". */
    public static String getCurTime() {
        return format("yyyy-MM-dd HH:mm", new Date());
    }

    /** The current time as shown by the map's update line. */
    public static String dateString() {
        return format("yyyy-MM-dd HH:mm:ss", new Date());
    }

    /** A chat time: HH:mm today, MM-dd HH:mm this year, else with the year. */
    public static String getTimestampString(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return format("yyyy-MM-dd HH:mm", date);
        }
        return format(now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR) ? "HH:mm" : "MM-dd HH:mm", date);
    }

    /** yyyyMMdd */
    public static String getToDate(Date date) {
        return format("yyyyMMdd", date);
    }

    /** Today as the number yyyyMMdd. */
    public static long getToday() {
        return Long.parseLong(getToDate(new Date()));
    }

    /** True if the yyyyMMdd day is yesterday. */
    public static boolean isYesterday(String day) {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        return getToDate(yesterday.getTime()).equals(day.trim());
    }
}
