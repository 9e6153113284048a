/*
 * Builds an Intent that carries a title string resource and a layout resource. When created, the
 * screen shows the title in the header, inflates the layout into the content frame and closes on
 * the close button. The helper only returns the Intent, and the caller starts it.
 */
package com.telvetec.childwatch.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvetec.childwatch.R;

/**
 * A dialog-themed screen that shows a title and a layout (an explanation) and closes on its
 * button.
 */
public class CommonDialogActivity extends Activity {

    private static final String EXTRA_TITLE = "titleRes";
    private static final String EXTRA_LAYOUT = "layoutRes";

    /**
     * The Context only supplies the Intent's package. Both ids must be valid resources, because
     * onCreate passes them straight to setText and inflate.
     */
    public static Intent openCommonDialogActivity(Context context, int titleRes, int layoutRes) {
        Intent intent = new Intent(context, CommonDialogActivity.class);
        intent.putExtra(EXTRA_TITLE, titleRes);
        intent.putExtra(EXTRA_LAYOUT, layoutRes);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_dialog);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(getIntent().getIntExtra(EXTRA_TITLE, 0));
        // With attachToRoot true, the layout is added to fl_dialog_content and its root layout
        // params apply there. The layout extra must be present, because the default 0 is not a
        // layout id.
        getLayoutInflater().inflate(getIntent().getIntExtra(EXTRA_LAYOUT, 0),
                (ViewGroup) findViewById(R.id.fl_dialog_content), true);
        findViewById(R.id.btn_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
