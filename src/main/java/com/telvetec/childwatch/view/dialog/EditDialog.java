package com.telvetec.childwatch.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvetec.childwatch.R;

/**
 * A question with two buttons: the left one closes the dialog, the right one runs its listener
 * (which closes the dialog itself).
 */
public class EditDialog extends Dialog {

    public EditDialog(Context context, String message) {
        super(context);
        setContentView(R.layout.dialog_edit);
        ((TextView) findViewById(R.id.tv_message)).setText(message);
        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setRightButton(int textRes, View.OnClickListener listener) {
        Button right = (Button) findViewById(R.id.btn_right);
        right.setText(textRes);
        right.setOnClickListener(listener);
    }
}
