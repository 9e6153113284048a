/*
 * Robolectric tests drive UpdateMobileNickNameActivity through its real controls: each test opens
 * the screen, picks a preset or types a custom nickname, and presses the title bar's right button
 * to save. The outcome is read back from LitePalHelper's stored nickname, the latest toast, the
 * latest dialog and whether the activity is finishing. setUp registers WATCH before each test, so
 * the stored ids that the tests read and shift already exist when a screen opens. Accepted saves
 * finish asynchronously, so those tests wait for the activity to finish before asserting.
 */
package com.telvetec.childwatch.activity.settings;

import android.app.Dialog;
import android.widget.EditText;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.FamilyMember;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The nickname screen against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateMobileNickNameActivityTest extends PlatformTestBase {

    /**
     * Set by open; every helper below reads it, so each test must call open before tap, type or
     * save.
     */
    private UpdateMobileNickNameActivity screen;

    @Before
    public void setUp() {
        // Runs before each test, ahead of every open call, so the screen always starts with a
        // registered phone and a current watch.
        register(WATCH);
    }

    /**
     * Builds the launch intent with the activity's own openUpdateMobileNickNameActivity factory,
     * so the extras match what a real caller sends; the tests pass either null or "Dad" as the
     * current nickname.
     */
    private void open(String nickname) {
        screen = Robolectric.buildActivity(UpdateMobileNickNameActivity.class,
                UpdateMobileNickNameActivity.openUpdateMobileNickNameActivity(RuntimeEnvironment.getApplication(), nickname))
                .setup().get();
    }

    /**
     * Clicks the view with that id on the current screen; a missing id fails with a
     * NullPointerException rather than an assertion.
     */
    private void tap(int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * The save action is the title bar's right-hand view, not a button in the form.
     */
    private void save() {
        tap(R.id.titlebar_right);
    }

    /**
     * Sets the text directly, without key events; the tests that type tap the custom option first.
     */
    private void type(String text) {
        ((EditText) screen.findViewById(R.id.mobile_nickname)).setText(text);
    }

    @Test
    public void presetNicknameIsSentStoredAndCloses() {
        // The screen opens with no current nickname, so the saved value comes only from the tapped
        // preset.
        open(null);
        tap(R.id.tv_dad);
        save();
        // The reply arrives off the main thread, so the stored nickname and the toast are only
        // checked once the screen has closed itself.
        await(() -> screen.isFinishing());
        assertEquals("Dad", LitePalHelper.getMobileNickName());
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        // The wait dialog shown while sending must be dismissed again on success.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void customNicknameIsSentStoredAndCloses() {
        open("Dad");
        tap(R.id.tv_customnickname);
        type("Auntie May");
        save();
        await(() -> screen.isFinishing());
        assertEquals("Auntie May", LitePalHelper.getMobileNickName());
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyPresetAsCustomAndFamilyNameToastAndSendNothing() {
        // The other member's mobile id is one above this phone's, so the duplicate check meets a
        // different member and not this phone's own entry.
        FamilyMember other = new FamilyMember();
        other.setMobileId(LitePalHelper.getMobileId() + 1);
        other.setNickName("Uncle");
        LitePalHelper.saveFamilyMembers(LitePalHelper.getCurWatchId(), Collections.singletonList(other));
        open(null);

        // Nothing is picked and nothing is typed, so the nickname is empty.
        save();
        assertEquals("Please enter a nickname", ShadowToast.getTextOfLatestToast());

        tap(R.id.tv_customnickname);
        // "Mum" is typed as a custom nickname and collides with a preset name.
        type("Mum");
        save();
        assertEquals("A custom nickname cannot be one of the preset names", ShadowToast.getTextOfLatestToast());

        type("Uncle");
        save();
        assertEquals("Another family member already uses this nickname", ShadowToast.getTextOfLatestToast());

        // A null latest dialog proves that none of the three saves opened the wait dialog, so
        // validation rejects each input before any request is made.
        assertNull("no wait dialog: nothing was sent", ShadowDialog.getLatestDialog());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void refusedUpdateHidesTheDialogToastsAndStays() {
        // Shifting the stored mobile id by 100 leaves the platform with no matching phone, so it
        // refuses the update.
        LitePalHelper.setMobileId(LitePalHelper.getMobileId() + 100); // a phone the platform does not know
        open(null);
        tap(R.id.tv_mam);
        save();
        // The dialog is captured right after save, while the request is still in flight.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        await(() -> "Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wait.isShowing());
        assertFalse(screen.isFinishing());
        // An empty stored nickname shows that the refusal left nothing saved.
        assertEquals("", LitePalHelper.getMobileNickName());
    }
}
