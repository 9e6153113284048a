/*
 * Builds a modal wait dialog in code, with a spinner and the message side by side in a horizontal
 * LinearLayout.
 */
package com.telvetec.childwatch.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A modal "please wait" dialog with a spinner and a message.
 */
public class WaitDialog extends Dialog {

    public WaitDialog(Context context, String msg) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        layout.addView(new ProgressBar(context));
        TextView message = new TextView(context);
        message.setText(msg);
        message.setPadding(24, 0, 0, 0);
        layout.addView(message);
        setContentView(layout);
        // Back and outside taps cannot close it, so the caller must dismiss it when the work ends.
        setCancelable(false);
    }
}
