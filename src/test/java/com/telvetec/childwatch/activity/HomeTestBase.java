package com.telvetec.childwatch.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.telephony.TelephonyManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telvetec.childwatch.activity.settings.PlatformTestBase;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.zxing.CaptureActivity;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The entry and home screens against the platform stand-in (in-process, free ports). */
public abstract class HomeTestBase extends PlatformTestBase {

    protected static final long NUMBER = 13800138000L;
    protected Application app;

    @Before
    public void setUpPhone() {
        app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
    }

    /** Starts the activity that the app asked to start last. */
    protected Activity next() throws Exception {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    protected String nextName() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    /** A phone bound to a watch of the platform: the rows the login reply writes. */
    protected void register() throws Exception {
        MobileClient.send(ProtocolHelper.initRegOrLogin(true, 0, null, NUMBER, 113.9, 22.5), app, null);
        await(com.telvetec.childwatch.eventbus.LoginEvent.class);
        events.clear();
    }

    /** The camera the scanner has open. */
    protected static Camera camera(CaptureActivity capture) throws Exception {
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(capture);
    }

    /** A preview frame (NV21: the luminance plane first) showing the text as a QR code, or nothing. */
    protected static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        BitMatrix qr = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        for (int y = 0; qr != null && y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                nv21[y * size.width + x] = (byte) (x < qr.getWidth() && qr.get(x, y) ? 0 : 255);
            }
        }
        return nv21;
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The code the platform has texted to 13700137000, once the request has reached it. */
    protected String smsCode() throws Exception {
        String code = "";
        for (long end = System.currentTimeMillis() + 15000; code.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            code = control("sms?number=13700137000").replaceAll("\\D", "");
        }
        return code;
    }
}
