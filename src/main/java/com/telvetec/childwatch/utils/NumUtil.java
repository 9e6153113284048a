package com.telvetec.childwatch.utils;

/**
 * Number formatting.
 */
public class NumUtil {

    /** At least two digits: 7 gives "07", 21 gives "21". */
    public static String get2StrLenNum(int num) {
        return num < 10 && num >= 0 ? "0" + num : String.valueOf(num);
    }
}
