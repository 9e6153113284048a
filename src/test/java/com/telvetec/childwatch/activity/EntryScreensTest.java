/*
 * Drives the login, bind and SMS-login screens through Robolectric against the platform run by the
 * base class. Each test opens a screen, types and taps through the helpers, and waits with await
 * for the reply event before asserting. The checks cover toasts, the next started activity, events
 * and the watch rows stored by LitePalHelper.
 */
package com.telvetec.childwatch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.GridView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.eventbus.LoginEvent;
import com.telvetec.childwatch.eventbus.MobileEvent;
import com.telvetec.childwatch.eventbus.SubmitVerificationEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.zxing.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;

import de.greenrobot.event.EventBus;

/** The two launchers and the screens they lead to, as a new user goes through them. */
@RunWith(RobolectricTestRunner.class)
public class EntryScreensTest extends HomeTestBase {

    private Activity screen;

    /**
     * Clicks the view, then runs pending main-looper work, so whatever the click posted has
     * happened before the test asserts.
     */
    private void tap(int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void loginGoesHomeWithAStoredWatchWaitsWithoutOneAndNeedsASim() throws Exception {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // With no SIM, the login screen toasts as soon as it opens. A tap on login then starts
        // nothing, even with a well-formed number.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        screen = open(LoginActivity.class, null);
        assertEquals(app.getString(R.string.nosimcard_checked), toast());
        type(R.id.et_watchnumber, "13900139000");
        tap(R.id.btn_login);
        assertNull(nextName());

        // With a SIM but no stored watch, opening the screen must send nothing. The short sleep
        // lets any background send happen before the event list is checked empty.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        open(LoginActivity.class, null);
        Thread.sleep(300);
        idle();
        assertTrue(events.isEmpty());
        assertNull(nextName());

        // After register stores a watch, just opening the login screen logs in by itself, finishes
        // it and starts HomeActivity.
        register();
        screen = open(LoginActivity.class, null);
        assertTrue(await(LoginEvent.class).isSucceed());
        assertTrue(screen.isFinishing());
        assertEquals(".activity.HomeActivity", nextName());
    }

    @Test
    public void bindByNumberChecksTheNumberLocatesAndRegisters() throws Exception {
        screen = open(LoginActivity.class, null);
        tap(R.id.btn_login);
        assertEquals(app.getString(R.string.first_input_watch_number), toast());
        // Both entries get the same toast: one has ten digits, the other has eleven digits but
        // begins with 0.
        for (String wrong : new String[]{"1390013900", "01390013900"}) {
            type(R.id.et_watchnumber, wrong);
            tap(R.id.btn_login);
            assertEquals(app.getString(R.string.please_input_right_number), toast());
        }
        // Rejected numbers must not reach the platform, so no reply event may have arrived.
        assertTrue(events.isEmpty());

        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS enabled the bind waits for a fix. The fix is delivered only after the tap, and
        // the stored watch must carry exactly its coordinates.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        type(R.id.et_watchnumber, "13900139000");
        tap(R.id.btn_login);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(114.05);
        shadowOf(lm).simulateLocation(fix);
        assertTrue(await(LoginEvent.class).isSucceed());
        Watch watch = LitePalHelper.getCurLoginWatch();
        assertEquals(13900139000L, watch.getNumber());
        assertEquals(22.54, watch.getLat(), 1e-9);
        assertEquals(114.05, watch.getLon(), 1e-9);
        assertEquals(".activity.HomeActivity", nextName());
    }

    /** Scans (a frame without a code waits) from LoginActivity, then from BindActivity: the same watch both times. */
    @Test
    public void bindByQrSendsTheScannedText() throws Exception {
        // Zero means no scan has run yet. The second pass must bind the same watch id as the
        // first, and the table must still hold one watch, so scanning the same code again adds no
        // row.
        long first = 0;
        for (int button : new int[]{R.id.btn_qrcode_login, R.id.btn_qr_bind}) {
            // The raw Class cast lets the conditional choose between two different activity
            // classes.
            screen = open(button == R.id.btn_qr_bind ? (Class) BindActivity.class : LoginActivity.class, null);
            tap(button);
            Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
            CaptureActivity capture = open(CaptureActivity.class, scan);
            // A blank frame must leave the scanner open. The next frame carries the code and must
            // finish it.
            shadowOf(camera(capture)).invokePreviewCallback(frame(camera(capture), null));
            assertFalse(capture.isFinishing());
            shadowOf(camera(capture)).invokePreviewCallback(frame(camera(capture), "865000000000042"));
            assertTrue(capture.isFinishing());
            // The scanner's result code and intent are handed back to the calling screen
            // explicitly, as the system would on return.
            shadowOf(screen).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
            assertTrue(await(LoginEvent.class).isSucceed());
            assertTrue(first == 0 || first == LitePalHelper.getCurWatchId());
            first = LitePalHelper.getCurWatchId();
            assertEquals(1, LitePalHelper.findWatchs().size());
        }
    }

    @Test
    public void bindShowsTheInviteInstructionsAndAnAcceptedInviteGoesHome() throws Exception {
        screen = open(BindActivity.class, null);
        tap(R.id.btn_invite);
        Intent dialog = shadowOf(app).getNextStartedActivity();
        // The invite button starts a dialog activity whose layout comes in the layoutRes extra; 0
        // is the default if the extra is missing.
        assertEquals(R.layout.layout_yaoqing_shuoming, dialog.getIntExtra("layoutRes", 0));
        tap(R.id.iv_qr_bind_shuoming);
        assertEquals(R.layout.layout_qrcode_shuoming, shadowOf(app).getNextStartedActivity().getIntExtra("layoutRes", 0));
        open(CommonDialogActivity.class, dialog);

        // A failed verification event shows its message and leaves the bind screen open. A
        // successful one toasts invite_success and starts HomeActivity.
        EventBus.getDefault().post(new SubmitVerificationEvent(false, "No such invitation"));
        assertEquals("No such invitation", toast());
        assertFalse(screen.isFinishing());
        EventBus.getDefault().post(new SubmitVerificationEvent(true, null));
        assertEquals(app.getString(R.string.invite_success), toast());
        assertEquals(".activity.HomeActivity", nextName());
    }

    /** NewLogin -> WhoIam -> Bind for a new number; NewLogin -> home once it has a nickname and a watch. */
    @Test
    public void smsLoginLeadsToNicknameBindOrHome() throws Exception {
        screen = open(NewLoginActivity.class, null);
        tap(R.id.btn_login);
        assertEquals(app.getString(R.string.phonenumber_and_verification_cannot_null), toast());
        // The code button stays disabled until a phone number is typed.
        assertFalse(screen.findViewById(R.id.btn_get_yzm).isEnabled());
        type(R.id.et_phone_number, "13700137000");
        assertTrue(screen.findViewById(R.id.btn_get_yzm).isEnabled());
        // With READ_PHONE_STATE denied, the tap asks for it. The test then feeds the request
        // result by hand with code 100: first denied, which toasts, then granted.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        tap(R.id.btn_get_yzm);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        screen.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_deny), toast());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        screen.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // Once granted, the request goes out, the button shows a 60-second countdown and the
        // number field is locked.
        assertEquals("60 s", ((android.widget.Button) screen.findViewById(R.id.btn_get_yzm)).getText().toString());
        assertFalse(screen.findViewById(R.id.et_phone_number).isEnabled());
        String code = smsCode();
        // The broadcast SMS carries the platform's code in its text, and the screen must copy just
        // that code into the code field.
        sms("Your ChildWatch code is " + code + ", valid for 5 minutes.");
        assertEquals(code, ((EditText) screen.findViewById(R.id.et_yzm)).getText().toString());
        // Advancing the main looper by 61 seconds runs out the countdown and enables the button
        // again.
        ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(screen.findViewById(R.id.btn_get_yzm).isEnabled());

        tap(R.id.btn_login);
        assertTrue(await(SubmitVerificationEvent.class).isSucceed());
        assertEquals(".activity.WhoIamActivity", nextName());

        screen = open(WhoIamActivity.class, null);
        tap(R.id.btn_next);
        assertEquals(app.getString(R.string.please_enter_your_nickname), toast());
        GridView presets = (GridView) screen.findViewById(R.id.gv_whoiam);
        // Picking preset 1 fills in the nickname, which must then be stored as Mom.
        presets.performItemClick(presets.getAdapter().getView(1, null, presets), 1, 1);
        tap(R.id.btn_next);
        await(MobileEvent.class);
        assertEquals("Mom", LitePalHelper.getMobileNickName());
        // With no watch stored, a saved nickname leads to BindActivity.
        assertEquals(app.getString(R.string.no_binding_watch), toast());
        assertEquals(".activity.BindActivity", nextName());

        // Second pass: with a watch stored, the same number goes from the verification reply
        // through a login straight to HomeActivity.
        register();
        screen = open(NewLoginActivity.class, null);
        type(R.id.et_phone_number, "13700137000");
        tap(R.id.btn_get_yzm);
        type(R.id.et_yzm, smsCode());
        tap(R.id.btn_login);
        await(SubmitVerificationEvent.class);
        assertTrue(await(LoginEvent.class).isSucceed());
        assertEquals(".activity.HomeActivity", nextName());

        // a refused login stays here; with a watch stored, a new nickname goes home
        shadowOf(app).clearNextStartedActivities();
        screen = open(NewLoginActivity.class, null);
        // A failed LoginEvent, posted directly, shows its message and starts nothing.
        EventBus.getDefault().post(new LoginEvent(false, "No such watch"));
        assertEquals("No such watch", toast());
        assertNull(nextName());
        screen = open(WhoIamActivity.class, null);
        type(R.id.et_whoiam, "Dad");
        tap(R.id.btn_next);
        await(MobileEvent.class);
        assertEquals(".activity.HomeActivity", nextName());
    }

    /** An incoming SMS (one GSM deliver PDU, UCS-2 text) as the system broadcasts it. */
    private void sms(String text) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[]{0, 4, 4, (byte) 0x81, 0x01, 0x69, 0, 8, 0x52, 0x10, 0x71, 0x21, 0x43, 0x65, 0});
        byte[] ud = text.getBytes("UTF-16BE");
        // write(int) keeps only the low eight bits, so this length byte is right only for text of
        // at most 127 UTF-16 code units.
        pdu.write(ud.length);
        pdu.write(ud);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[]{pdu.toByteArray()});
        // Names the PDU encoding for receivers that parse the pdus extra.
        intent.putExtra("format", "3gpp");
        app.sendBroadcast(intent);
        // Lets the receivers run before the caller checks the code field.
        idle();
    }
}
