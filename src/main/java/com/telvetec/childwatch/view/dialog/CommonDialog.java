/*
 * Builds a confirm dialog from dialog_common. The title, message, content and buttons are each
 * made visible by their own setter, so only the parts the caller sets appear. Each button forwards
 * its click, with this dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, to a DialogInterface
 * listener. The dialog never closes itself, so the listener decides whether to dismiss.
 */
package com.telvetec.childwatch.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telvetec.childwatch.R;

/**
 * The app's confirm dialog: a title, a message or a custom content view, and up to two buttons.
 * A button calls its listener with this dialog; the listener dismisses it.
 */
public class CommonDialog extends Dialog {

    private TextView mTitle;
    private View mDivideLine;
    private TextView mMessage;
    private FrameLayout mContent;
    private Button mPositive;
    private Button mNegative;

    public CommonDialog(Context context) {
        super(context);
        // Android requires window features to be requested before content is set, so this call
        // must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);
        mTitle = (TextView) findViewById(R.id.dialog_title);
        mDivideLine = findViewById(R.id.dialog_divide_line);
        mMessage = (TextView) findViewById(R.id.dialog_message);
        mContent = (FrameLayout) findViewById(R.id.dialog_content);
        mPositive = (Button) findViewById(R.id.dialog_positive);
        mNegative = (Button) findViewById(R.id.dialog_negative);
    }

    /** Also serves setTitle(int). */
    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
        // Setting a title is what makes the title view show.
        mTitle.setVisibility(View.VISIBLE);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
        mMessage.setVisibility(View.VISIBLE);
    }

    public void setMessage(int resId) {
        setMessage(getContext().getString(resId));
    }

    public void setContent(View view) {
        // Any earlier content view is removed first, so only one custom view is shown at a time.
        mContent.removeAllViews();
        mContent.addView(view);
        mContent.setVisibility(View.VISIBLE);
    }

    public void setHideDivideLine() {
        mDivideLine.setVisibility(View.GONE);
    }

    /**
     * The resource-id overloads resolve the string and come back to these String versions.
     */
    public void setPositiveButton(String text, OnClickListener listener) {
        setButton(mPositive, text, listener, BUTTON_POSITIVE);
    }

    public void setPositiveButton(int resId, OnClickListener listener) {
        setPositiveButton(getContext().getString(resId), listener);
    }

    public void setNegativeButton(String text, OnClickListener listener) {
        setButton(mNegative, text, listener, BUTTON_NEGATIVE);
    }

    public void setNegativeButton(int resId, OnClickListener listener) {
        setNegativeButton(getContext().getString(resId), listener);
    }

    /**
     * Shared by both buttons. It shows the button, sets its text and wraps the DialogInterface
     * listener in a view click listener.
     */
    private void setButton(Button button, String text, final DialogInterface.OnClickListener listener,
                           final int which) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes which, so one listener can serve both buttons. No dismiss happens here.
                listener.onClick(CommonDialog.this, which);
            }
        });
    }
}
