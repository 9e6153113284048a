/*
 * Posts with no parameters to a fixed endpoint and compares the reply's versionCode with the
 * installed one. A newer version opens a dialog titled with versionName and an optional
 * description. Its button opens the reply's url with ACTION_VIEW. silent hides the "latest" and
 * failure toasts but never the dialog.
 */
package com.telvetec.childwatch.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.view.dialog.CommonDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Asks the platform for the latest version. A newer one is offered in a dialog (its download
 * opens in the browser); otherwise a toast, unless silent.
 */
public class UpdateUtils {

    public static void checkUpdate(final boolean silent, final Context context) {
        RequestParams params = new RequestParams("http://server.example:8889/app/checkUpdate.mo");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // e.g. a reply of 12 against an installed 11 offers the update; an equal or
                    // lower code counts as up to date.
                    if (json.getInt("versionCode") > AppUtils.getVersionCode(context)) {
                        offer(context, json);
                    } else if (!silent) {
                        ToastUtils.showShortToast(context, R.string.update_latest);
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON or lacks versionCode, versionName or url is treated
                    // like a network failure: a toast unless silent, and no dialog.
                    onError(e, false);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (!silent) {
                    ToastUtils.showShortToast(context, R.string.text_failed);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private static void offer(final Context context, JSONObject json) throws JSONException {
        // Read first, so a missing url throws before any dialog is built.
        final String url = json.getString("url");
        CommonDialog dialog = new CommonDialog(context);
        dialog.setTitle(context.getString(R.string.update_found, json.getString("versionName")));
        // optString gives empty text when description is missing, where getString would throw.
        dialog.setMessage(json.optString("description"));
        dialog.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
