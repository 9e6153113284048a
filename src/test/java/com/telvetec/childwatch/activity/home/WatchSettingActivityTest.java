package com.telvetec.childwatch.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.home.daohang.SimpleNaviRouteActivity;
import com.telvetec.childwatch.activity.settings.NewPowerSwitchActivity;
import com.telvetec.childwatch.activity.settings.PlatformTestBase;
import com.telvetec.childwatch.activity.settings.WatchInfoSetActivity;
import com.telvetec.childwatch.activity.settings.alarm.NewAlarmSetActivity;
import com.telvetec.childwatch.activity.settings.contact.NewContactActivity;
import com.telvetec.childwatch.activity.settings.stealthclass.NewStealthClassActivity;
import com.telvetec.childwatch.amap.activity.safezone.SetSafeZoneActivity;
import com.telvetec.childwatch.amap.activity.timehelper.TimeHelperActivity;
import com.telvetec.childwatch.eventbus.QrCodeEvent;
import com.telvetec.childwatch.eventbus.VolumeEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.utils.QRCodeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The watch settings screen against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WatchSettingActivityTest extends PlatformTestBase {

    private WatchSettingActivity ws;

    private WatchSettingActivity openSettings() {
        register(WATCH);
        return ws = open(WatchSettingActivity.class, null);
    }

    @Test
    public void headerShowsTheWatchAndTheGuideShowsOnce() {
        openSettings();
        assertEquals("Not set", text(ws, R.id.tv_watch_nickname));
        assertEquals(String.valueOf(WATCH), text(ws, R.id.tv_watch_number));
        ViewGroup content = (ViewGroup) ws.findViewById(android.R.id.content);
        View guide = content.getChildAt(1);
        guide.performClick();
        assertEquals(2, content.getChildCount());
        guide.performClick();
        assertEquals(1, content.getChildCount());
        click(ws, R.id.tv_watch_nickname);
        assertEquals(WatchInfoSetActivity.class.getName(), screen(nextStarted(ws)));
        WatchSettingActivity again = open(WatchSettingActivity.class, null);
        assertEquals(1, ((ViewGroup) again.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void watchNumberIsChangedThroughModifyNumberAndAWrongOneToasts() {
        openSettings();
        click(ws, R.id.tv_watch_number);
        ModifyNumberActivity modify = open(ModifyNumberActivity.class, nextStarted(ws));
        EditText number = (EditText) modify.findViewById(R.id.et_number);
        assertEquals(String.valueOf(WATCH), number.getText().toString());
        number.setText("1391234");
        click(modify, R.id.btn_save);
        assertEquals("Please enter an 11-digit number", ShadowToast.getTextOfLatestToast());
        assertFalse(modify.isFinishing());

        number.setText("13912345678");
        click(modify, R.id.btn_save);
        await(modify::isFinishing);
        assertEquals(13912345678L, LitePalHelper.getCurLoginWatch().getNumber());
        assertEquals("13912345678", text(ws, R.id.tv_watch_number));
    }

    @Test
    public void unbindAfterConfirmLeavesTheOtherWatchThenNone() {
        register(13800138001L);
        openSettings();
        click(ws, R.id.tv_cancel_bind);
        confirm();
        await(() -> LitePalHelper.findWatchs().size() == 1);
        assertEquals(13800138001L, LitePalHelper.getCurLoginWatch().getNumber());
        assertEquals("13800138001", text(ws, R.id.tv_watch_number));

        click(ws, R.id.tv_cancel_bind);
        confirm();
        await(() -> LitePalHelper.findWatchs().isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrCodeOfThePlatformIsDrawnAndShownAndOfflineTheCachedOne() throws Exception {
        openSettings();
        click(ws, R.id.tv_qr_code);
        final Intent[] shown = new Intent[1];
        await(() -> (shown[0] = nextStarted(ws)) != null);
        assertEquals(QrCodeDialogActivity.class.getName(), screen(shown[0]));
        Bitmap png = BitmapFactory.decodeFile(QRCodeUtil.getQrCodeFilePath());
        int[] pixels = new int[500 * 500];
        png.getPixels(pixels, 0, 500, 0, 0, 500, 500);
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(500, 500, pixels)))).getText();
        assertFalse(decoded.isEmpty());
        assertEquals(lastEvent(QrCodeEvent.class).getQrCode(), decoded);
        QrCodeDialogActivity dialog = open(QrCodeDialogActivity.class, shown[0]);
        assertNotNull(((ImageView) dialog.findViewById(R.id.iv_qr_code)).getDrawable());

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        click(ws, R.id.tv_qr_code);
        assertEquals(QrCodeDialogActivity.class.getName(), screen(nextStarted(ws)));
        // offline without a cached image: the request is tried and fails at once
        assertTrue(new File(QRCodeUtil.getQrCodeFilePath()).delete());
        click(ws, R.id.tv_qr_code);
        assertNull(nextStarted(ws));
        assertEquals("No network, please check the connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void volumeUnchangedToastsAndAChangeIsSentAndStored() {
        openSettings();
        GridView grid = (GridView) ws.findViewById(R.id.grid_settings);
        grid.performItemClick(null, 3, 3);
        SeekBar volume = (SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.volume);
        assertEquals(7, volume.getMax());
        int stored = LitePalHelper.getCurLoginWatch().getVolume();
        assertEquals(stored, volume.getProgress());
        confirm();
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertNull(lastEvent(VolumeEvent.class));

        grid.performItemClick(null, 3, 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        volume = (SeekBar) dialog.findViewById(R.id.volume);
        volume.setProgress(7);
        assertEquals("Maximum", text(dialog.getWindow().getDecorView(), R.id.tv_volume));
        volume.setProgress(stored == 2 ? 3 : 2);
        final int chosen = volume.getProgress();
        ShadowToast.reset();
        confirm();
        await(() -> lastEvent(VolumeEvent.class) != null);
        assertEquals(chosen, LitePalHelper.getCurLoginWatch().getVolume());
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gridOpensItsScreens() {
        openSettings();
        GridView grid = (GridView) ws.findViewById(R.id.grid_settings);
        Class<?>[] screens = {NewContactActivity.class, SetSafeZoneActivity.class, NewStealthClassActivity.class,
                null, NewAlarmSetActivity.class, NewPowerSwitchActivity.class, TimeHelperActivity.class,
                SimpleNaviRouteActivity.class};
        for (int i = 0; i < screens.length; i++) {
            if (screens[i] == null) continue;
            grid.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), screen(nextStarted(ws)));
        }
    }
}
