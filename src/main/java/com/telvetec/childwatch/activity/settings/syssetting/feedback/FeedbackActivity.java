/*
 * Sends user feedback to a web endpoint: send checks the trimmed text, shows a wait dialog and
 * posts the mobile id, the text and the contact through the xUtils HTTP client. The callback
 * toasts the server's "message" and closes the screen only when "success" is true. onFinished
 * hides the wait dialog whatever the outcome.
 */
package com.telvetec.childwatch.activity.settings.syssetting.feedback;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Feedback: the text (and an optional contact) is sent to the platform; the screen closes when
 * the platform takes it.
 */
public class FeedbackActivity extends ScrollerBaseUIActivity {

    private EditText content;
    private EditText contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle(getString(R.string.feedback));
        backListener();
        View view = mInflater.inflate(R.layout.activity_feedback, null);
        addMainView(view);
        content = (EditText) view.findViewById(R.id.et_content);
        contact = (EditText) view.findViewById(R.id.et_contact);
        view.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        String text = content.getText().toString().trim();
        // Empty or whitespace-only text is rejected before any dialog or request, so no wait
        // dialog is left open.
        if (text.isEmpty()) {
            ToastUtils.showShortToast(this, R.string.feedback_empty);
            return;
        }
        showWaitDialog(R.string.text_hint_submitting);
        RequestParams params = new RequestParams("http://server.example:8889/feedback/add.mo");
        params.addBodyParameter("mobileId", String.valueOf(LitePalHelper.getMobileId()));
        params.addBodyParameter("content", text);
        // The contact is optional and is posted as an empty string when left blank.
        params.addBodyParameter("contact", contact.getText().toString().trim());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The reply must be JSON with a string "message" and a boolean "success"; the
                // message is toasted before success is read, so a reply lacking "success" shows
                // the message, then the failure toast, and the screen stays open.
                try {
                    JSONObject json = new JSONObject(result);
                    ToastUtils.showShortToast(FeedbackActivity.this, json.getString("message"));
                    if (json.getBoolean("success")) {
                        finish();
                    }
                } catch (JSONException e) {
                    ToastUtils.showShortToast(FeedbackActivity.this, R.string.feedback_failed);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShortToast(FeedbackActivity.this, R.string.feedback_failed);
            }

            // Nothing to do on cancel: onFinished still runs and hides the dialog.
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, which makes it the
                // single place the dialog is hidden.
                hideWaitDialog();
            }
        });
    }
}
