/*
 * Walks the watch avatar flow on WatchSettingActivity against the HTTP server PlatformTestBase
 * runs: album pick, camera capture, crop result, upload and header refresh. The single test opens
 * the avatar dialog through pick and captures each started intent. It feeds results back with
 * receiveResult in the order the activity expects: album or camera result first, then the crop
 * result. After the upload it fetches the avatar URL itself and waits for Picasso to draw the new
 * bitmap in the header.
 */
package com.telvetec.childwatch.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedDrawable;
import com.squareup.picasso.Picasso;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.settings.PlatformTestBase;
import com.telvetec.childwatch.eventbus.UpdateWatchAvatarEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.platform.PlatformServer;
import com.telvetec.childwatch.utils.AvatarUrlUtil;
import com.telvetec.childwatch.utils.PhotoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/** The watch avatar: camera or album, crop, upload to the platform's HTTP address in the app, refresh. */
@RunWith(RobolectricTestRunner.class)
public class WatchAvatarTest extends PlatformTestBase {

    @Override
    protected int httpPort() {
        return PlatformServer.HTTP_PORT;  // the port the app's upload and avatar URLs name
    }

    /**
     * Taps the avatar, then the given dialog item, and returns the intent the activity started, or
     * null.
     */
    private Intent pick(WatchSettingActivity ws, int item) {
        click(ws, R.id.riv_watch_avatar);
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        return nextStarted(ws);
    }

    @Test
    public void avatarFromCameraOrAlbumIsCroppedUploadedAndRefreshed() throws Exception {
        register(WATCH);
        Field picasso = Picasso.class.getDeclaredField("singleton");  // an earlier test's Picasso has its loopers
        picasso.setAccessible(true);
        // With the static singleton cleared, the next Picasso access builds a new instance tied to
        // this test's main looper.
        picasso.set(null, null);
        WatchSettingActivity ws = open(WatchSettingActivity.class, null);
        Intent album = pick(ws, R.id.tv_selectfromgallery);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/1");
        // An album result goes straight to crop, with the picked Uri as the crop data.
        shadowOf(ws).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, nextStarted(ws).getData());

        // under target 23 the platform has the media provider scan the camera's file; Robolectric has none
        context.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.R;
        Intent camera = pick(ws, R.id.tv_takephoto);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries no data, so the crop is expected on PhotoUtils.tempuri, where
        // the capture was written.
        shadowOf(ws).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = nextStarted(ws);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(PhotoUtils.tempuri, crop.getData());

        // A 200x200 bitmap returned as the crop "data" extra is what gets uploaded.
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        shadowOf(ws).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        await(() -> lastEvent(UpdateWatchAvatarEvent.class) != null);
        assertEquals("The avatar is saved", ShadowToast.getTextOfLatestToast());
        // Fetches the served avatar; a 200 with a non-empty body shows that the upload was stored
        // under the current watch id.
        HttpURLConnection c = (HttpURLConnection) new URL(
                AvatarUrlUtil.getWatchAvatarUrl(LitePalHelper.getCurWatchId())).openConnection();
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getContentLength() > 0);
        ImageView header = (ImageView) ws.findViewById(R.id.riv_watch_avatar);  // the header shows the new 200 px image
        // Each check advances the main looper by 250 ms and then tests whether the drawn source
        // bitmap is 200 px wide.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));  // Picasso delivers in 200 ms batches
            return ((RoundedDrawable) header.getDrawable()).getSourceBitmap().getWidth() == 200;
        });
    }
}
