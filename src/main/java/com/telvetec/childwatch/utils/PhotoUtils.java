/*
 * Starts a camera, album or crop activity for a result, and after the crop saves the returned
 * bitmap to a new avatar file and posts it with an id to one of two upload endpoints. The request
 * codes a caller gets back in onActivityResult are 50 for the camera, 60 for the album and 70 for
 * the crop. The camera result is found through the static tempuri, which each camera start
 * replaces. The album result is the data Uri of the returned Intent. A successful upload shows the
 * server's message and then sends a command through MobileClient.
 */
package com.telvetec.childwatch.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch.Command;
import com.telvetec.childwatch.view.dialog.WaitDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Photos for avatars and the chat background: camera (request 50, written to tempuri), album (60)
 * and a 200x200 crop (70). An Activity caller uploads the current watch's avatar, a Fragment caller
 * this phone's; both then tell the platform (initCommonData 27 / 28).
 */
public class PhotoUtils {

    /** Key under which callers keep tempuri in their saved state. */
    public static final String EXTRA_OUTPUT = "photo_temp_uri";

    /** Where the camera writes the last photo. */
    public static Uri tempuri;

    /**
     * Only these three codes are passed to startActivityForResult, one for each kind of activity
     * started here.
     */
    private static final int CAMERA_WITH_DATA = 50;
    private static final int PHOTO_PICKED_WITH_DATA = 60;
    private static final int CUT_PHOTO = 70;

    /**
     * Chosen by the saveAndUpload overload: the Activity one posts to the watch endpoint and the
     * Fragment one to the mobile endpoint.
     */
    private static final String WATCH_AVATAR_URL = "http://api.example:8889/watch/uploadAvatar.mo";
    private static final String MOBILE_AVATAR_URL = "http://api.example:8889/mobile/uploadAvatar.mo";

    private static Intent cameraIntent() {
        // The quoted 'IMG' is literal text for SimpleDateFormat, so names look like
        // IMG_yyyyMMdd_HHmmss.jpg, precise to the second.
        String name = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.CHINESE).format(new Date()) + ".jpg";
        // Set before the camera starts, so the camera writes the full image to this file and the
        // caller reads tempuri afterwards, not the result Intent.
        tempuri = Uri.fromFile(new File(PathUtils.generatePhotoDir(), name));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempuri);
        return intent;
    }

    private static Intent albumIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // The picked image comes back as the data Uri of the result, which is what startPhotoZoom
        // takes.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    private static Intent zoomIntent(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // A square 1:1 crop scaled to 200x200 pixels, returned as a Bitmap in the "data" extra
        // because return-data is true; upload reads that extra.
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        return intent;
    }

    /**
     * Each pair of overloads differs only in whose onActivityResult receives the code: the
     * Activity's or the Fragment's.
     */
    public static void takePicture(Activity activity) {
        activity.startActivityForResult(cameraIntent(), CAMERA_WITH_DATA);
    }

    public static void takePicture(Fragment fragment) {
        fragment.startActivityForResult(cameraIntent(), CAMERA_WITH_DATA);
    }

    public static void selectFromAlbum(Activity activity) {
        activity.startActivityForResult(albumIntent(), PHOTO_PICKED_WITH_DATA);
    }

    public static void selectFromAlbum(Fragment fragment) {
        fragment.startActivityForResult(albumIntent(), PHOTO_PICKED_WITH_DATA);
    }

    public static void startPhotoZoom(Activity activity, Uri uri) {
        activity.startActivityForResult(zoomIntent(uri), CUT_PHOTO);
    }

    public static void startPhotoZoom(Fragment fragment, Uri uri) {
        fragment.startActivityForResult(zoomIntent(uri), CUT_PHOTO);
    }

    /** The cropped photo becomes the current watch's avatar. */
    public static void saveAndUpload(Activity activity, Intent data) {
        upload(activity, data, WATCH_AVATAR_URL, LitePalHelper.getCurWatchId(), Command.WATCH_AVATAR_CHANGED_VALUE);
    }

    /** The cropped photo becomes this phone's avatar. */
    public static void saveAndUpload(Fragment fragment, Intent data) {
        // getActivity() supplies the context for toasts and the dialog, so the fragment must still
        // be attached when this is called.
        upload(fragment.getActivity(), data, MOBILE_AVATAR_URL, LitePalHelper.getMobileId(), Command.MOBILE_AVATAR_CHANGED_VALUE);
    }

    private static void upload(final Activity activity, Intent data, String url, long id, final int code) {
        Bundle extras = data.getExtras();
        // A crop that was cancelled or returned no bitmap ends here with no toast and no file.
        Bitmap photo = extras == null ? null : (Bitmap) extras.getParcelable("data");
        if (photo == null) {
            return;
        }
        // The file name comes from the current milliseconds, e.g. 1700000000000.jpg; the folder is
        // created by PathUtils if needed.
        File file = PathUtils.generateAvatarFilePath();
        if (!BitmapUtils.saveBitmpa2File(photo, file)) {
            ToastUtils.showShortToast(activity, R.string.text_failed);
            return;
        }
        // Checked only after the file is written, so an offline attempt still leaves the saved
        // avatar file on disk.
        if (!NetUtils.isNetConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.network_unavailable);
            return;
        }
        final WaitDialog waitDialog = new WaitDialog(activity, activity.getString(R.string.photo_uploading_avatar));
        waitDialog.show();
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("id", String.valueOf(id));
        params.addBodyParameter("avatar", file);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // A reply that is not JSON or has no "message" throws JSONException. It is
                    // only logged, and the command on the next line is then not sent.
                    ToastUtils.showShortToast(activity, new JSONObject(result).get("message").toString());
                    // Runs only after a parsed reply, with the command code picked by the overload
                    // (watch or mobile avatar changed).
                    MobileClient.send(ProtocolHelper.initCommonData(code), activity, null);
                } catch (JSONException e) {
                    LogUtils.e("avatar upload: " + e);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.i("onError:" + ex);
                ToastUtils.showShortToast(activity, R.string.text_failed);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastUtils.showShortToast(activity, R.string.text_failed);
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel alike, so the wait dialog
                // is always dismissed here and nowhere else.
                waitDialog.dismiss();
            }
        });
    }
}
