/*
 * Hosts TabMsgFragment in a plain FragmentActivity for chat tests. Before each test it sets the
 * mobile (id MY_ID, nickname "Dad") and one watch "Tom" with WATCH_ID, and registers itself on the
 * default EventBus so every posted event lands in events. Subclasses seed rows with chat or
 * voiceChat before openTab, so they are in the tab's first load. They then read rendered rows
 * through adapter and row. After each test, tearDownChat unregisters, winds down every activity
 * started through start, and closes MobileClient.
 */
package com.telvetec.childwatch.view.tab;

import static com.telvetec.childwatch.activity.settings.PlatformTestBase.idle;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.settings.PlatformTestBase;
import com.telvetec.childwatch.adapter.ChatMsgAdapter;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Chat;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.network.client.MobileClient;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

/** The chat tab hosted in a plain FragmentActivity, with the EventBus events recorded. */
public abstract class ChatTestBase {

    /**
     * Chats whose mobileId is MY_ID are this user's own; every row made by chat() belongs to
     * WATCH_ID.
     */
    protected static final long MY_ID = 2001, WATCH_ID = 1001;
    /**
     * Filled by onEvent as events are posted; await scans it for a type.
     */
    protected final List<Object> events = new ArrayList<>();
    /**
     * Every controller started through start, kept so tearDownChat can take each one down.
     */
    protected final List<ActivityController<?>> controllers = new ArrayList<>();
    protected TabMsgFragment tab;

    /**
     * greenrobot EventBus delivers to public onEvent methods by parameter type, so an Object
     * parameter receives every posted event.
     */
    public void onEvent(Object event) {
        events.add(event);
    }

    @Before
    public void setUpChat() {
        // Registered before any activity exists, so events posted during startup are recorded too.
        EventBus.getDefault().register(this);
        LitePalHelper.setMobileId(MY_ID);
        LitePalHelper.setMobileNickName("Dad");
        Watch watch = new Watch();
        watch.setWatchId(WATCH_ID);
        watch.setNickName("Tom");
        watch.setGender(1);
        LitePalHelper.saveWatchs(new ArrayList<>(Arrays.asList(watch)), WATCH_ID);
    }

    @After
    public void tearDownChat() {
        EventBus.getDefault().unregister(this);
        for (ActivityController<?> c : controllers) {
            // Each activity left resumed by setup() is taken back through pause, stop and destroy
            // in that order.
            c.pause().stop().destroy();
        }
        MobileClient.close();
    }

    protected <T extends android.app.Activity> T start(ActivityController<T> controller) {
        controllers.add(controller);
        // setup() drives the activity through create, start and resume before it is returned.
        return controller.setup().get();
    }

    protected void openTab() {
        FragmentActivity host = start(Robolectric.buildActivity(FragmentActivity.class));
        tab = new TabMsgFragment();
        // commitNow attaches the fragment at once, so its view exists before idle runs the queued
        // main-thread work.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        idle();
    }

    protected <V extends View> V find(int id) {
        return (V) tab.getView().findViewById(id);
    }

    protected ChatMsgAdapter adapter() {
        ListView lv = find(R.id.lv_msgs);
        // The ListView wraps ChatMsgAdapter in a HeaderViewListAdapter because the list has a
        // header or footer view; unwrapping gives positions that count only messages.
        return (ChatMsgAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    protected View row(int position) {
        // A new row view is built each time, with no recycled view, so it shows the adapter's
        // current data for that position.
        return adapter().getView(position, null, (ListView) find(R.id.lv_msgs));
    }

    /**
     * clientType 1 gets nickname "Tom", any other "Mom"; type 1 rows are saved as read, others
     * unread. For example, chat(-1, 1, 2, null, 1) is an unread voice row from Tom. The row is
     * saved at once, so callers that change fields must save again.
     */
    protected static Chat chat(long mobileId, int clientType, int type, String text, long time) {
        Chat chat = new Chat();
        chat.setMobileId(mobileId);
        chat.setWatchId(WATCH_ID);
        chat.setClientType(clientType);
        chat.setNickName(clientType == 1 ? "Tom" : "Mom");
        chat.setType(type);
        chat.setText(text);
        chat.setTime(time);
        chat.setRead(type == 1);
        chat.save();
        return chat;
    }

    /** A watch's unread voice message of one second, in a file the media player can play. */
    protected static Chat voiceChat(String fileName) throws Exception {
        Chat voice = chat(-1, 1, 2, null, 1);
        // 50 frames of 20 ms give one second of audio in the app's files dir.
        voice.setFilePath(amr(new File(RuntimeEnvironment.getApplication().getFilesDir(), fileName), 50).getPath());
        voice.save();
        // Robolectric's ShadowMediaPlayer plays only data sources it has info for; MediaInfo(1000,
        // 0) sets a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getFilePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        return voice;
    }

    /** AMR-NB, 20 ms a frame. */
    protected static File amr(File file, int frames) throws Exception {
        // The files dir may not exist yet under Robolectric, so the parent is created first.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // ISO-8859-1 writes each header character as one byte, 6 bytes in all.
        out.write("#!AMR\n".getBytes("ISO-8859-1"));
        for (int i = 0; i < frames; i++) {
            // Each frame is 32 bytes, 0x3C then 31 zero bytes, so the file holds 6 + 32 × frames
            // bytes, e.g. 1606 for 50 frames.
            out.write(0x3C);
            out.write(new byte[31]);
        }
        out.close();
        return file;
    }

    /** Runs the main looper until an event of the type arrives (the network and threads answer off it). */
    protected <T> T await(Class<T> type) {
        // Searches this test's own events list, filled through onEvent.
        return PlatformTestBase.await(events, type);
    }
}
