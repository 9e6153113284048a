package com.telvetec.childwatch.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /** A camera preview frame (NV21: the luminance plane first) showing text as a QR code. */
    public static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                nv21[y * size.width + x] = (byte) (x < qr.getWidth() && qr.get(x, y) ? 0 : 255);
            }
        }
        return nv21;
    }

    /** The camera the scanner has open. */
    public static Camera camera(CaptureActivity activity) throws Exception {
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(activity);
    }

    @Test
    public void aFrameWithoutACodeWaitsAndAQrCodeIsReturned() throws Exception {
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        CaptureActivity activity = controller.get();
        ShadowCamera camera = shadowOf(camera(activity));
        assertTrue(camera.isPreviewing());

        camera.invokePreviewCallback(new byte[frame(camera(activity), "x").length]);
        assertFalse(activity.isFinishing());

        camera.invokePreviewCallback(frame(camera(activity), "865123456789012"));
        assertTrue(activity.isFinishing());
        assertEquals(0, shadowOf(activity).getResultCode());
        assertEquals("865123456789012", shadowOf(activity).getResultIntent().getStringExtra("resultString"));
    }
}
