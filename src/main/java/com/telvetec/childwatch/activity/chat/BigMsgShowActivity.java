/*
 * Puts a chat text into an Intent. When created, the screen shows that text in one large TextView,
 * and a tap on it finishes the activity.
 */
package com.telvetec.childwatch.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvetec.childwatch.R;

/**
 * A chat text shown large on the whole screen; a tap closes it.
 */
public class BigMsgShowActivity extends Activity {

    private static final String EXTRA_MSG = "msg";

    /**
     * Only builds the Intent; the caller starts it. The text travels as a plain String extra under
     * EXTRA_MSG.
     */
    public static Intent openBigMsgShowActivity(Context context, String text) {
        Intent intent = new Intent(context, BigMsgShowActivity.class);
        intent.putExtra(EXTRA_MSG, text);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_msg_show);
        TextView tvMsg = (TextView) findViewById(R.id.tv_big_msg);
        tvMsg.setText(getIntent().getStringExtra(EXTRA_MSG));
        tvMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
