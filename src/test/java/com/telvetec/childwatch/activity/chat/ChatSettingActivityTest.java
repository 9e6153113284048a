/*
 * Drives the chat settings screen under Robolectric and follows it into the screens it opens. It
 * uses the inherited ChatTestBase helpers and seeds watches, family members and chat records
 * through LitePalHelper. The tests cover the member grid, the single chat a watch cell opens, the
 * three chat background paths, and clearing the history. The settings field is shared state:
 * openSettings and choose reassign it, and assertPreviewSetsBackground reads the started intent of
 * whichever settings activity choose opened last. The camera path also needs a local media content
 * provider registered before the camera result is delivered.
 */
package com.telvetec.childwatch.activity.chat;

import static com.telvetec.childwatch.activity.settings.PlatformTestBase.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.eventbus.ChatEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.FamilyMember;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.utils.PhotoUtils;
import com.telvetec.childwatch.view.tab.ChatTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Chat info: members, single chat, background, clearing. */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingActivityTest extends ChatTestBase {

    /**
     * The settings activity opened most recently; each choose call replaces it, and the preview
     * checks read their started intent from it.
     */
    private ChatSettingActivity settings;

    /**
     * Hands the controller to the inherited start helper and returns the activity it yields.
     */
    private ChatSettingActivity openSettings() {
        return start(Robolectric.buildActivity(ChatSettingActivity.class));
    }

    @Test
    public void memberGridListsWatchesThenFamilyAndAWatchOpensItsSingleChat() {
        // A second watch with gender 2, which the grid must mark with the girl tag icon.
        Watch amy = new Watch();
        amy.setWatchId(1002);
        amy.setNickName("Amy");
        amy.setGender(2);
        // Appends to the stored list instead of replacing it, so the logged-in watch is kept when
        // the list is saved under WATCH_ID.
        List<Watch> watches = LitePalHelper.findWatchs();
        watches.add(amy);
        LitePalHelper.saveWatchs(watches, WATCH_ID);
        FamilyMember mom = new FamilyMember();
        mom.setMobileId(2002);
        mom.setNickName("Mom");
        LitePalHelper.saveFamilyMembers(WATCH_ID, new ArrayList<>(Arrays.asList(mom)));
        // Two records with different first arguments; the single chat later opened from the grid
        // must list both.
        chat(-1, 1, 1, "one", 1);
        chat(MY_ID, 2, 1, "two", 2);

        settings = openSettings();
        GridView grid = (GridView) settings.findViewById(R.id.gv_group_member);
        // Three cells: the logged-in watch, the added watch and the family member; positions 1 and
        // 2 show that watches come before family.
        assertEquals(3, grid.getAdapter().getCount());
        View girl = grid.getAdapter().getView(1, null, grid);
        assertEquals("Amy", ((TextView) girl.findViewById(R.id.tv_watch_nickname1)).getText().toString());
        assertEquals(R.mipmap.chat_msg_watch_tag_girl,
                shadowOf(((ImageView) girl.findViewById(R.id.iv_watch_tag)).getDrawable()).getCreatedFromResId());
        View family = grid.getAdapter().getView(2, null, grid);
        assertEquals(View.GONE, family.findViewById(R.id.iv_watch_tag).getVisibility());

        // A family cell starts nothing; only a watch cell opens a single chat, and that intent is
        // replayed into SingleChatActivity.
        shadowOf(grid).performItemClick(2);
        assertNull(shadowOf(settings).getNextStartedActivity());
        shadowOf(grid).performItemClick(1);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        SingleChatActivity single = start(Robolectric.buildActivity(SingleChatActivity.class, intent));
        ListView msgs = (ListView) single.findViewById(R.id.lv_singe_msgs);
        // The list wraps its adapter with header views, so the message count is read from the
        // wrapped adapter.
        assertEquals(2, ((HeaderViewListAdapter) msgs.getAdapter()).getWrappedAdapter().getCount());
    }

    @Test
    public void aPullInTheSingleChatSwapsItsListOnTheUiThread() throws Exception {
        // Twenty-five records, which is more than the 20 the first load shows.
        for (int i = 0; i < 25; i++) chat(-1, 1, 1, "m" + i, i);
        SingleChatActivity single = openSingle();
        ListAdapter list = ((HeaderViewListAdapter) ((ListView) single.findViewById(R.id.lv_singe_msgs)).getAdapter()).getWrappedAdapter();
        // Drains queued main-looper work so the first page is in place before the pull.
        idle();
        single.onRefresh();
        // Waits up to about 5 s, at 10 ms per try, until the refresh has posted work to the main
        // looper, and does not run that work yet.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        assertEquals(20, list.getCount()); // the list is not told yet, so it must still hold what it shows
        idle();
        // Running the posted work swaps in the full list of 25.
        assertEquals(25, list.getCount());
    }

    @Test
    public void stoppingAVoiceInTheSingleChatPutsTheAudioModeBack() throws Exception {
        voiceChat("s.amr");
        SingleChatActivity single = openSingle();
        AudioManager audio = (AudioManager) single.getSystemService(Context.AUDIO_SERVICE);
        // Even with a wired headset reported, the first click is expected to switch the audio
        // manager to MODE_IN_CALL.
        audio.setWiredHeadsetOn(true);
        ListView msgs = (ListView) single.findViewById(R.id.lv_singe_msgs);
        View bubble = ((HeaderViewListAdapter) msgs.getAdapter()).getWrappedAdapter().getView(0, null, msgs).findViewById(R.id.ll_msg);
        // The first click starts playback; a second click on the same bubble must stop it, clear
        // the static isPlaying flag and restore MODE_NORMAL.
        bubble.performClick();
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        bubble.performClick();
        assertFalse(NewVoicePlayClickListener.isPlaying);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    /**
     * Builds the launch intent through the activity's own factory for the current login watch.
     */
    private SingleChatActivity openSingle() {
        return start(Robolectric.buildActivity(SingleChatActivity.class,
                SingleChatActivity.openSingleChatActivity(RuntimeEnvironment.getApplication(), LitePalHelper.getCurLoginWatch())));
    }

    @Test
    public void backgroundFromTheBuiltInsTheGalleryOrTheCameraIsAppliedToTheChat() throws Exception {
        // Opens the chat tab first so its root view exists, and each background choice can be
        // checked on it.
        openTab();
        View chatRoot = tab.getView().findViewById(R.id.ll_chat_root);
        SelectChatBgActivity select = start(Robolectric.buildActivity(SelectChatBgActivity.class,
                choose(R.id.tv_select_chat_bg)));
        // Grid position 1 maps to chat_bg_2; picking it must finish both the picker and the
        // settings screen.
        shadowOf((GridView) select.findViewById(R.id.gv_chat_bg)).performItemClick(1);
        assertEquals(R.mipmap.chat_bg_2, shadowOf(chatRoot.getBackground()).getCreatedFromResId());
        assertTrue(select.isFinishing() && settings.isFinishing());

        // Writes a small 40x30 PNG into the cache directory; the gallery and camera results both
        // point at this file.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent pick = choose(R.id.tv_select_from_gallery);
        // The gallery result carries the file Uri, and settings must pass the same Uri to the
        // preview.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertPreviewSetsBackground(Uri.fromFile(png), chatRoot);

        // starting the camera with a file Uri asks the media provider to scan it (none here)
        Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
        // choose opens a new settings activity, so the earlier finished one is no longer
        // consulted.
        Intent camera = choose(R.id.tv_take_a_photo);
        // The camera result carries no data, so the image must sit at PhotoUtils.tempuri; any old
        // file is deleted so the rename can succeed.
        new File(PhotoUtils.tempuri.getPath()).delete();
        assertTrue(png.renameTo(new File(PhotoUtils.tempuri.getPath())));
        // Clears the background left by the gallery path, so the later BitmapDrawable check proves
        // the camera path set it.
        chatRoot.setBackgroundDrawable(null);
        shadowOf(settings).receiveResult(camera, Activity.RESULT_OK, null);
        assertPreviewSetsBackground(PhotoUtils.tempuri, chatRoot);
    }

    /** Chat background row, then the picker's choice: what that starts. */
    private Intent choose(int id) {
        // Each call starts a new settings activity, calls setChatBackgroud with a null view to
        // raise the picker dialog, clicks the given item, and returns the started intent or null.
        settings = openSettings();
        settings.setChatBackgroud(null);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    /** Answers MediaStore.scanFile with the file's own Uri. */
    public static class MediaScan extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * The remaining abstract methods must exist; they return true, null or 0.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Must follow a result delivered to the current settings. It checks the uri extra, runs the
     * preview, confirms it, and expects chat_bg.jpg in the files directory plus a bitmap
     * background on the chat root.
     */
    private void assertPreviewSetsBackground(Uri uri, View chatRoot) {
        Intent preview = shadowOf(settings).getNextStartedActivity();
        assertEquals(uri, preview.getParcelableExtra("uri"));
        assertTrue(settings.isFinishing());
        ShowChatBgActivity show = start(Robolectric.buildActivity(ShowChatBgActivity.class, preview));
        show.findViewById(R.id.tv_chat_bg_ok).performClick();
        assertTrue(show.isFinishing());
        assertTrue(new File(show.getFilesDir(), "chat_bg.jpg").isFile());
        assertTrue(chatRoot.getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void clearingTheHistoryEmptiesTheChatWithoutAnUnreadBadge() throws Exception {
        chat(-1, 1, 1, "one", 1);
        chat(MY_ID, 2, 1, "two", 2);
        openTab();
        assertEquals(2, adapter().getCount());
        // A null view is enough to raise the confirm dialog; its positive button clears the
        // records.
        openSettings().clearChatRecord(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // Waits for the ChatEvent that the clear posts.
        ChatEvent cleared = await(ChatEvent.class);
        // HomeBaseUiActivity raises the badge only for an id of -1
        assertTrue(cleared.getMobileId() != -1 && cleared.getWatchId() != -1);
        // The chat tab's list is empty afterwards.
        assertEquals(0, adapter().getCount());
        assertEquals("Chat history cleared", ShadowToast.getTextOfLatestToast());
    }
}
