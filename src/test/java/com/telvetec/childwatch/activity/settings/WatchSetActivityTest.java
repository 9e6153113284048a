/*
 * A single long scenario exercises WatchSetActivity: two registered watches, a volume change
 * through a seek-bar dialog, an avatar chosen by pick and then crop, a power-off request,
 * switching watches through the avatar carousel, and leaving with unsaved edits. All steps share
 * one activity instance, so their order matters: each one starts from the state the previous step
 * left behind. Results are checked through toasts, the started intents and the Watch records
 * stored by LitePalHelper.
 */
package com.telvetec.childwatch.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.view.tab.TabsTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The watch editor opened from the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class WatchSetActivityTest extends TabsTestBase {

    /**
     * Registered after WATCH, and the screen opens showing this number in the SIM field.
     */
    private static final long OTHER = 13800138001L;

    @Test
    public void volumeAvatarPowerOffCarouselAndUnsavedEditsAsked() {
        register(WATCH);
        register(OTHER);
        WatchSetActivity a = Robolectric.buildActivity(WatchSetActivity.class).setup().get();
        a.findViewById(R.id.bt_adjust_volume).performClick();
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.volume)).setProgress(6);
        confirm();
        awaitToast(context.getString(R.string.text_sucess));
        assertEquals(6, LitePalHelper.getCurLoginWatch().getVolume());

        // The avatar opens a popup window, and its pick-photo button must start an ACTION_PICK
        // intent.
        a.findViewById(R.id.riv_avatar2).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.btn_pick_photo).performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(a).getNextStartedActivity().getAction());
        // The pick result is fed straight back with code 60 and a content Uri; the activity
        // answers by starting the crop intent checked on the next line.
        a.onActivityResult(60, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertEquals("com.android.camera.action.CROP", shadowOf(a).getNextStartedActivity().getAction());
        // The crop result carries a 20 by 20 bitmap under the "data" extra, and saving it ends
        // with the avatar toast.
        a.onActivityResult(70, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        awaitToast("The avatar is saved");

        a.findViewById(R.id.bt_close_watch).performClick();
        confirm();
        awaitToast(context.getString(R.string.watchset_closewatch_hassend));

        TextView sim = (TextView) a.findViewById(R.id.tv_simnumber);
        assertEquals(String.valueOf(OTHER), sim.getText().toString());
        // Tapping the third avatar switches the form to WATCH, which the SIM field then shows.
        a.findViewById(R.id.riv_avatar3).performClick();
        assertEquals(String.valueOf(WATCH), sim.getText().toString());
        ((EditText) a.findViewById(R.id.watch_nickname)).setText("Tom");
        a.findViewById(R.id.tv_man).performClick();
        ((EditText) a.findViewById(R.id.et_age)).setText("8");
        ((EditText) a.findViewById(R.id.et_height)).setText("130");
        ((EditText) a.findViewById(R.id.et_weight)).setText("25");
        // With unsaved edits, back does not close the screen at once; the confirmation dialog must
        // be accepted first, and only then does the screen finish.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        confirm();
        await(a::isFinishing);
        // The edited record is the second stored watch; tapping tv_man has set its gender to 1,
        // and the age, height and weight fields were stored as typed.
        Watch tom = LitePalHelper.findWatchs().get(1);
        assertEquals("Tom " + WATCH + " 1 8 130 25", tom.getNickName() + " " + tom.getNumber() + " "
                + tom.getGender() + " " + tom.getAge() + " " + tom.getHeight() + " " + tom.getWeight());
    }
}
