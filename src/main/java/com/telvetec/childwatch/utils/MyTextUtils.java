/*
 * Text checks and the system clipboard.
 */
package com.telvetec.childwatch.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class MyTextUtils {

    /** Null, empty or blank. */
    public static boolean isEmpty(String text) {
        // Trimming makes whitespace-only text count: "  " gives true.
        return text == null || text.trim().length() == 0;
    }

    public static void copy(String text, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Puts plain text with a null label on the clipboard, replacing what was there.
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
