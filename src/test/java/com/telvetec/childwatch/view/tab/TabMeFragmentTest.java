/*
 * Tests the "me" tab and the sound and vibration screen. The first test hosts TabMeFragment with
 * TabsTestBase.host after register(WATCH), then works through the header, editing the nickname,
 * picking and cropping an avatar, tapping the number and each settings grid cell. Steps that only
 * finish later are waited for with await or awaitToast rather than checked right after the click.
 * The second test turns sound off and checks that the choice outlasts the activity and reaches the
 * next notification from NotificationUtils.
 */
package com.telvetec.childwatch.view.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.SoundVibrationActivity;
import com.telvetec.childwatch.activity.home.ModifyNumberActivity;
import com.telvetec.childwatch.activity.settings.syssetting.AboutusActivity;
import com.telvetec.childwatch.activity.settings.syssetting.feedback.FeedbackActivity;
import com.telvetec.childwatch.activity.settings.syssetting.offlinemap.OfflineMapActivity;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.utils.NotificationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The "me" tab (TabMe) hosted as HomeActivity hosts it. */
@RunWith(RobolectricTestRunner.class)
public class TabMeFragmentTest extends TabsTestBase {

    @Test
    public void profileNicknameAvatarNumberAndGrid() {
        register(WATCH);
        LitePalHelper.setMobileNumber(13900000000L);
        TabMeFragment tab = (TabMeFragment) new TabMe().getFragment();
        FragmentActivity a = host(tab);
        View v = tab.getView();
        TextView nick = (TextView) v.findViewById(R.id.tv_thisappnickname);
        // No nickname has been stored yet, so the not_setting text is shown.
        assertEquals(context.getString(R.string.not_setting), nick.getText().toString());
        assertEquals(View.VISIBLE, v.findViewById(R.id.iv_isadmin).getVisibility());
        // The number set just above is shown after the "My number: " prefix.
        assertEquals("My number: 13900000000", ((TextView) v.findViewById(R.id.tv_appnumber)).getText().toString());

        nick.performClick();
        // Confirming with nothing typed and no preset chosen is refused with the
        // nickname_is_unavailable toast.
        v.findViewById(R.id.iv_ok).performClick();
        awaitToast(context.getString(R.string.nickname_is_unavailable));
        GridView presets = (GridView) v.findViewById(R.id.gv_whoiam);
        // performItemClick passes the view from getView(1) and position 1 to the listener; that
        // preset is "Mum".
        presets.performItemClick(presets.getAdapter().getView(1, null, presets), 1, 1);
        v.findViewById(R.id.iv_ok).performClick();
        // The label changes only after the click has returned, so the test polls for it; the
        // stored nickname is then "Mum" too.
        await(() -> "Mum".equals(nick.getText().toString()));
        assertEquals("Mum", LitePalHelper.getMobileNickName());
        // After a successful change the editing panel is hidden again.
        assertEquals(View.GONE, v.findViewById(R.id.ll_update_nickname).getVisibility());

        v.findViewById(R.id.iv_parenthead).performClick();
        // The latest dialog is the one the avatar tap opened; choosing the gallery fires an
        // ACTION_PICK intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_selectfromgallery).performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(a).getNextStartedActivity().getAction());
        // The result for request 60 answers the pick with a content Uri, and the tab reacts by
        // starting a crop intent.
        tab.onActivityResult(60, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertEquals("com.android.camera.action.CROP", shadowOf(a).getNextStartedActivity().getAction());
        // The result for request 70 answers the crop with a Bitmap under the "data" extra; a 20×20
        // bitmap is enough to reach the "The avatar is saved" toast.
        tab.onActivityResult(70, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        awaitToast("The avatar is saved");

        v.findViewById(R.id.tv_appnumber).performClick();
        // started() reads the class name of the next intent that the host activity started.
        assertEquals(ModifyNumberActivity.class.getName(), started(a));
        GridView grid = (GridView) v.findViewById(R.id.grid_settings);
        // Index 2 is null because its cell starts no activity; after the loop the test waits for
        // the update_latest toast instead.
        Class<?>[] screens = {SoundVibrationActivity.class, OfflineMapActivity.class, null,
                FeedbackActivity.class, AboutusActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // A null view is fine here, since performItemClick only hands it to the item click
            // listener.
            grid.performItemClick(null, i, i);
            if (screens[i] != null) {
                assertEquals(screens[i].getName(), started(a));
            }
        }
        // This toast is the one outcome checked for the grid's cell at index 2, which started no
        // activity.
        awaitToast(context.getString(R.string.update_latest));
    }

    @Test
    public void switchesAreStoredAndAppliedToTheNextChatNotification() {
        SoundVibrationActivity a = Robolectric.buildActivity(SoundVibrationActivity.class).setup().get();
        // The click turns sound off; the next activity instance reads the stored switch back as
        // unchecked.
        a.findViewById(R.id.cb_sound).performClick();
        a = Robolectric.buildActivity(SoundVibrationActivity.class).setup().get();
        assertFalse(((CheckBox) a.findViewById(R.id.cb_sound)).isChecked());

        NotificationUtils.showStandardNotification1(context, "ticker", "title", "text",
                new Intent(context, SoundVibrationActivity.class));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        // Masking to the sound and vibrate bits leaves only DEFAULT_VIBRATE, so the stored sound
        // switch reached the notification while vibration stayed on.
        assertEquals(Notification.DEFAULT_VIBRATE, n.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
    }
}
