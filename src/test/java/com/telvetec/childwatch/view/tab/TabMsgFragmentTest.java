/*
 * Tests the group chat tab through ChatTestBase. Some tests only seed Chat rows, open the tab and
 * check how rows render and how taps, long presses and drags behave. Others first call
 * bindOnPlatform to start a PlatformServer on two free ports and log the client in. They then
 * check through ChatEvent that a sent message reaches the server or that one pushed from its HTTP
 * /control/ path appears. bindOnPlatform must run before openTab, and stopPlatform stops the
 * server after each test.
 */
package com.telvetec.childwatch.view.tab;

import static com.telvetec.childwatch.activity.settings.PlatformTestBase.freePort;
import static com.telvetec.childwatch.activity.settings.PlatformTestBase.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.chat.BigMsgShowActivity;
import com.telvetec.childwatch.activity.chat.VoicePlayClickListener;
import com.telvetec.childwatch.eventbus.ChatEvent;
import com.telvetec.childwatch.eventbus.LoginEvent;
import com.telvetec.childwatch.eventbus.SOSClickEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Chat;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.client.ServerConfig;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.platform.PlatformServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** The group chat tab (ChatMsgAdapter, its listeners) against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TabMsgFragmentTest extends ChatTestBase {

    /**
     * Set only by bindOnPlatform; null in tests that never call it.
     */
    private PlatformServer platform;
    private int httpPort;

    @After
    public void stopPlatform() {
        if (platform != null) platform.stop();
    }

    private void bindOnPlatform() throws Exception {
        // The client reads ServerConfig.PORT, so it is set before the first send.
        ServerConfig.PORT = freePort();
        httpPort = freePort();
        platform = new PlatformServer().start(ServerConfig.PORT, httpPort);
        // Logs in through the real client and waits for a LoginEvent, whose success the test
        // requires.
        MobileClient.send(ProtocolHelper.initRegOrLogin(true, 0, null, 13800138000L, 0, 0),
                RuntimeEnvironment.getApplication(), null);
        assertTrue(await(LoginEvent.class).isSucceed());
    }

    @Test
    public void listShowsEveryKindOfMessageAndPullLoadsOlderOnes() throws Exception {
        // Twenty old rows at times 0 to 19 and five newer rows at 100 to 104 make 25 in all. The
        // first page holds the newest CHAT_PAGE rows, which the positions below put at 20: old 5
        // to old 19 are rows 0 to 14 and the five new rows are 15 to 19.
        for (int i = 0; i < 20; i++) chat(-1, 1, 1, "old " + i, i);
        chat(MY_ID, 2, 1, "hello", 100);
        Chat voice = chat(-1, 1, 2, null, 101);
        // 150 frames of 20 ms make three seconds, shown as 3".
        voice.setFilePath(amr(new File(RuntimeEnvironment.getApplication().getFilesDir(), "v.amr"), 150).getPath());
        voice.save();
        // Another mobile (2002) with clientType 2 is named "Mom" and is drawn on the other side,
        // not as an own message.
        chat(2002, 2, 1, "hi", 102);
        Chat low = chat(-1, 1, 1, "Low battery", 103);
        // A warn row shows the reminder layout instead of a bubble; the fence flag below picks the
        // fence icon, while a warn row without it gets the low-power icon.
        low.setWarn(true);
        low.save();
        Chat fence = chat(-1, 1, 1, "Left the school", 104);
        fence.setWarn(true);
        fence.setFenceNotice(true);
        fence.save();
        openTab();
        assertEquals(LitePalHelper.CHAT_PAGE, adapter().getCount());

        View own = row(15), fromWatch = row(16), warn = row(18);
        // Own messages hide the other-side layout and show nickname and text on this user's side.
        assertEquals(View.GONE, own.findViewById(R.id.ll_other).getVisibility());
        assertEquals("Dad: hello", text(own, R.id.tv_me_nickname) + ": " + text(own, R.id.tv_me_msg));
        assertEquals(View.GONE, fromWatch.findViewById(R.id.ll_me).getVisibility());
        // The voice duration is 3", from the file's 150 frames, and the dot marking it unread is
        // visible.
        assertEquals("Tom 3\"", text(fromWatch, R.id.tv_nickname) + " " + text(fromWatch, R.id.tv_voice_duration));
        assertEquals(View.VISIBLE, fromWatch.findViewById(R.id.iv_voice_unread).getVisibility());
        assertEquals("Mom: hi", text(row(17), R.id.tv_nickname) + ": " + text(row(17), R.id.tv_msg));
        assertEquals(View.GONE, warn.findViewById(R.id.ll_msg).getVisibility());
        assertEquals("Reminder: Low battery", text(warn, R.id.tv_msg_sos));
        assertEquals(R.mipmap.chat_lowpower_remind, icon(warn));
        assertEquals(R.mipmap.chat_fence_remind, icon(row(19)));

        // pull down at the top of the list: the older page joins it
        ListView lv = find(R.id.lv_msgs);
        // Selecting position 0 puts the list at its top, where a downward drag loads older
        // messages.
        lv.setSelection(0);
        idle();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // The down event is at y 20 and the move and up at y 400, a 380 px drag downward; the
            // obtain arguments are downTime, eventTime, action, x, y and meta state.
            lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? 20 : 400, 0));
        }
        // Polls up to 500 times with 10 ms sleeps, about 5 s, running the main looper each time
        // until the older rows are added.
        for (int i = 0; i < 500 && adapter().getCount() < 25; i++) {
            Thread.sleep(10);
            idle();
        }
        // 20 + the 5 remaining old rows = 25, and row 0 is now "old 0".
        assertEquals(25, adapter().getCount());
        assertEquals("old 0", text(row(0), R.id.tv_msg));
    }

    @Test
    public void sendingTextShowsItAndReachesTheWatchButBlankSendsNothing() throws Exception {
        bindOnPlatform();
        openTab();
        EditText input = find(R.id.et_chat_msg);
        // Input of only spaces adds no row and sends nothing.
        input.setText("   ");
        find(R.id.btn_send).performClick();
        assertEquals(0, adapter().getCount());

        input.setText(" Dinner at six ");
        find(R.id.btn_send).performClick();
        // On send the input is cleared and the text shown is trimmed.
        assertEquals("", input.getText().toString());
        assertEquals("Dinner at six", text(row(0), R.id.tv_me_msg));
        assertTrue(await(ChatEvent.class).isSucceed());
        // What the server recorded for the current watch, checked after the ChatEvent confirms the
        // send.
        List<SmartWatch.Chat> got = platform.chatsOf(LitePalHelper.getCurWatchId());
        assertEquals(1, got.size());
        assertEquals("Dinner at six", got.get(0).getText());
    }

    @Test
    public void holdingTheVoiceButtonSendsAmrButAShortPressSendsNothing() throws Exception {
        bindOnPlatform();
        // Recording needs RECORD_AUDIO granted before the voice button is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        openTab();
        // Switching the input mode makes the voice button usable.
        find(R.id.iv_switch_input).performClick();
        TextView voice = find(R.id.tv_voice);

        touch(voice, MotionEvent.ACTION_DOWN);
        // The file the fragment chose for this recording, read right after the press.
        File shortFile = recording();
        // A 400 ms hold is too short: no row is added, the file is gone and a toast says so.
        SystemClock.sleep(400);
        touch(voice, MotionEvent.ACTION_UP);
        assertEquals(0, adapter().getCount());
        assertFalse(shortFile.exists());
        assertEquals("Too short to send", ShadowToast.getTextOfLatestToast());

        touch(voice, MotionEvent.ACTION_DOWN);
        // The test writes 100 frames into the recorder's file itself, so the bytes the server
        // receives can be compared with it.
        File file = amr(recording(), 100);
        SystemClock.sleep(2000);
        touch(voice, MotionEvent.ACTION_UP);
        assertEquals(1, adapter().getCount());
        // The 2000 ms hold shows as 2".
        assertEquals("2\"", text(row(0), R.id.tv_voice_me_duration));
        assertTrue(await(ChatEvent.class).isSucceed());
        SmartWatch.Chat sent = platform.chatsOf(LitePalHelper.getCurWatchId()).get(0);
        assertEquals(2, sent.getType());
        // The server received exactly the bytes of the recorded file, as a type 2 (voice) chat.
        assertArrayEquals(Files.readAllBytes(file.toPath()), sent.getVoice().toByteArray());
    }

    @Test
    public void aMessageFromTheWatchAppears() throws Exception {
        bindOnPlatform();
        openTab();
        // Makes the server push a chat from the watch; its ChatEvent has mobileId -1, the same
        // mobile id the seeded watch rows use.
        control("chat?text=Pick%20me%20up");
        assertEquals(-1, await(ChatEvent.class).getMobileId());
        assertEquals("Pick me up", text(row(adapter().getCount() - 1), R.id.tv_msg));

        control("fence?text=Left%20the%20school");
        await(ChatEvent.class);
        View fence = row(adapter().getCount() - 1);
        assertEquals("Reminder: Left the school", text(fence, R.id.tv_msg_sos));
        assertEquals(R.mipmap.chat_fence_remind, icon(fence));
    }

    private void control(String path) throws Exception {
        // Every control call must be answered with 200, or the test fails here.
        HttpURLConnection c = (HttpURLConnection) new URL("http://server.example:" + httpPort + "/control/" + path).openConnection();
        c.setRequestMethod("POST");
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void tappingAVoiceMessagePlaysItAndMarksItRead() throws Exception {
        Chat voice = voiceChat("w.amr");
        openTab();
        AudioManager audio = (AudioManager) tab.getActivity().getSystemService(Context.AUDIO_SERVICE);
        // With a wired headset on, playing a voice message switches the audio mode to
        // MODE_IN_CALL, as the asserts below check.
        audio.setWiredHeadsetOn(true);
        View row = row(0);
        // The tap starts playback, runs the voice animation and marks the chat read in the
        // database at once.
        row.findViewById(R.id.ll_msg).performClick();
        assertTrue(VoicePlayClickListener.isPlaying);
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        assertTrue(((AnimationDrawable) ((ImageView) row.findViewById(R.id.iv_voice)).getDrawable()).isRunning());
        assertTrue(LitePalHelper.getChatById(voice.getId()).isRead());

        // Moving the main looper 1100 ms past the 1000 ms duration set in voiceChat lets playback
        // complete, which resets the mode and hides the unread dot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(VoicePlayClickListener.isPlaying);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertEquals(View.GONE, row(0).findViewById(R.id.iv_voice_unread).getVisibility());
    }

    @Test
    public void longPressDeletesAMessageAndOnAnAvatarPutsItsName() throws Exception {
        chat(MY_ID, 2, 1, "bye", 1);
        Chat other = chat(2002, 2, 1, "see you", 2);
        openTab();
        // Row 1 is the other mobile's "see you" (time 2, after "bye" at 1); confirming the dialog
        // removes it from the list and the database.
        row(1).findViewById(R.id.ll_msg).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertEquals(1, adapter().getCount());
        assertNull(LitePalHelper.getChatById(other.getId()));

        // A long press on an own avatar puts "@" and the nickname, with a trailing space, into the
        // input.
        row(0).findViewById(R.id.iv_me_avatar).performLongClick();
        assertEquals("@Dad ", ((EditText) find(R.id.et_chat_msg)).getText().toString());
    }

    @Test
    public void doubleTapOnATextOpensItLarge() {
        chat(-1, 1, 1, "Come home", 1);
        openTab();
        View bubble = row(0).findViewById(R.id.ll_msg);
        // Two clicks in a row count as a double tap and start BigMsgShowActivity.
        bubble.performClick();
        bubble.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Robolectric only records the intent, so the test starts it itself, through start so that
        // teardown destroys it.
        BigMsgShowActivity big = start(Robolectric.buildActivity(BigMsgShowActivity.class, intent));
        TextView shown = (TextView) big.findViewById(R.id.tv_big_msg);
        assertEquals("Come home", shown.getText().toString());
    }

    @Test
    public void anSosMessageGetsItsAddressAndATapPostsSosClickEvent() {
        Chat sos = chat(-1, 1, 1, "SOS", 1);
        sos.setSOS(true);
        sos.setLat(22.5431);
        sos.setLon(114.0578);
        sos.save();
        openTab();
        View row = row(0);
        // Running the main looper after the row is built lets the SOS location text be filled in.
        idle();
        // The location is written as N and E with five decimals, and the same string is stored on
        // the chat.
        assertEquals("Baby's location: N22.54310 E114.05780", text(row, R.id.tv_msg_sos));
        assertEquals("N22.54310 E114.05780", LitePalHelper.getChatById(sos.getId()).getChildLocation());
        assertEquals(R.mipmap.chat_sos_remind, icon(row));
        row.findViewById(R.id.ll_msg_sos).performClick();
        // The tap must post a SOSClickEvent; onEvent records it last in events.
        assertTrue(events.get(events.size() - 1) instanceof SOSClickEvent);
    }

    private File recording() throws Exception {
        // getDeclaredField with setAccessible reads the field whatever its access.
        Field f = TabMsgFragment.class.getDeclaredField("mVoiceFile");
        f.setAccessible(true);
        return (File) f.get(tab);
    }

    private static void touch(View v, int action) {
        // The event time comes from SystemClock, the same clock that SystemClock.sleep advances,
        // so the hold between press and release is measured on it.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 5, 5, 0));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // getCreatedFromResId gives the resource the drawable came from, which the tests compare
        // with mipmap ids.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_sos)).getDrawable()).getCreatedFromResId();
    }
}
