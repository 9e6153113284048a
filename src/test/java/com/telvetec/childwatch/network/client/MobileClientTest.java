/*
 * Sends requests built by ProtocolHelper through MobileClient to the platform that
 * PlatformTestBase starts, and checks the events the response handler posts and the rows it
 * stores. PlatformTestBase gives the context, the platform, its HTTP port, the WATCH number and an
 * await that waits for a posted event and returns it. Watch-side pushes such as chats are
 * triggered by POSTing to the platform's control path, whose response body the control helper
 * returns. register and phoneBook fail the test as soon as the platform answers without success.
 */
package com.telvetec.childwatch.network.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.telvetec.childwatch.eventbus.ChatEvent;
import com.telvetec.childwatch.eventbus.LoginEvent;
import com.telvetec.childwatch.eventbus.PhoneBookEvent;
import com.telvetec.childwatch.eventbus.UnCrashExceptionEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Chat;
import com.telvetec.childwatch.litepal.model.PhoneBook;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.activity.settings.PlatformTestBase;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.service.NetConnStateListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The app's client, request builders and response handler against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MobileClientTest extends PlatformTestBase {

    @Test
    public void registeringByNumberStoresTheWatchAsRowOne() {
        // Registration by the watch number; longitude comes before latitude in this call.
        MobileClient.send(ProtocolHelper.initRegOrLogin(true, 0, null, WATCH, 113.9, 22.5), context, null);
        assertTrue(await(LoginEvent.class).isSucceed());
        // The registered watch is stored in row id 1, which LitePalHelper reads as the current
        // watch.
        Watch watch = DataSupport.find(Watch.class, 1L);
        assertEquals(WATCH, watch.getNumber());
        assertEquals(watch.getWatchId(), LitePalHelper.getCurWatchId());
        assertTrue(LitePalHelper.getMobileId() != 0);
        assertTrue(LitePalHelper.isAdmin());

        // a watch this phone is not bound to: failure with the platform's text, the table unchanged
        MobileClient.send(ProtocolHelper.initRegOrLogin(false, 999, null, 0, 0, 0), context, null);
        LoginEvent failed = await(LoginEvent.class);
        assertFalse(failed.isSucceed());
        assertNotNull(failed.getMsg());
        assertEquals(1, LitePalHelper.findWatchs().size());
    }

    @Test
    public void phoneBookAddModifyDeleteRewritesTheRowsInOrder() {
        register();
        // Operation 0 adds, 1 modifies the entry at the given index and 2 deletes it; adds take -1
        // as index.
        phoneBook(0, -1, "Grandpa", 13900000001L);
        phoneBook(0, -1, "Grandma", 13900000002L);
        assertEquals("[Grandpa, Grandma]", names());
        // Modifying index 0 replaces Grandpa with Uncle and keeps the order.
        phoneBook(1, 0, "Uncle", 13900000003L);
        assertEquals("[Uncle, Grandma]", names());
        MobileClient.send(ProtocolHelper.initPhoneBook(2, 0, null), context, null);
        assertTrue(await(PhoneBookEvent.class).isSucceed());
        assertEquals("[Grandma]", names());
        assertEquals(13900000002L, LitePalHelper.findPhoneBooks().get(0).getNumber());

        // Deleting index 5 of a one-entry list fails and changes nothing.
        MobileClient.send(ProtocolHelper.initPhoneBook(2, 5, null), context, null);
        assertFalse(await(PhoneBookEvent.class).isSucceed());
        assertEquals("[Grandma]", names());
    }

    @Test
    public void chatsMadeByTheWatchArriveAsChatRows() throws Exception {
        register();
        long watchId = LitePalHelper.getCurWatchId();
        // A text chat pushed by the watch arrives with mobileId -1 and clientType 1 in the stored
        // row.
        control("/control/chat?text=Hello", null);
        ChatEvent event = await(ChatEvent.class);
        assertEquals(-1, event.getMobileId());
        assertEquals(watchId, event.getWatchId());
        Chat chat = LitePalHelper.getLastChat();
        assertEquals("Hello", chat.getText());
        assertEquals(1, chat.getClientType());
        assertEquals(watchId, chat.getWatchId());

        // The POST body is the voice data; it is stored in a file whose bytes must equal what was
        // sent, with type 2 and unread.
        byte[] amr = "#!AMR\n voice".getBytes("UTF-8");
        control("/control/chat?duration=3", amr);
        await(ChatEvent.class);
        Chat voice = LitePalHelper.getLastChat();
        assertEquals(2, voice.getType());
        assertFalse(voice.isRead());
        assertArrayEquals(amr, Files.readAllBytes(Paths.get(voice.getFilePath())));
    }

    @Test
    public void theServiceKeepsTheConnectionAndReconnectsWhenTheNetworkComesBack() throws Exception {
        register();
        // The connection is closed so the service started below has to open it again; it receives
        // two start commands.
        MobileClient.close();
        ServiceController<NetConnStateListenerService> service = Robolectric.buildService(
                NetConnStateListenerService.class).create().startCommand(0, 1).startCommand(0, 2);
        await(MobileClient::isConnected);
        MobileClient.close();
        // Closing again and broadcasting a connectivity change makes the service reconnect.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(MobileClient::isConnected);
        // the platform's pushes reach the phone again, once it has read the phone's CONNECT
        await(() -> control("/control/chat?text=Back", null).contains("\"phones\":1"));
        await(ChatEvent.class);
        assertEquals("Back", LitePalHelper.getLastChat().getText());
        service.destroy();
    }

    @Test
    public void noPlatformListeningPostsUnCrashException() {
        // With no platform listening, a send posts an UnCrashExceptionEvent.
        platform.stop();
        platform = null;
        MobileClient.send(ProtocolHelper.initCommonData(SmartWatch.Command.FIND_WATCH_VALUE), context, null);
        assertNotNull(await(UnCrashExceptionEvent.class));
    }

    private void register() {
        MobileClient.send(ProtocolHelper.initRegOrLogin(true, 0, null, WATCH, 0, 0), context, null);
        assertTrue(await(LoginEvent.class).isSucceed());
    }

    private void phoneBook(int op, long id, String name, long number) {
        SmartWatch.PhoneBook entry = SmartWatch.PhoneBook.newBuilder().setNickName(name).setNumber(number).build();
        MobileClient.send(ProtocolHelper.initPhoneBook(op, id, entry), context, null);
        assertTrue(await(PhoneBookEvent.class).isSucceed());
    }

    private static String names() {
        List<String> names = new ArrayList<>();
        for (PhoneBook p : LitePalHelper.findPhoneBooks()) names.add(p.getNickName());
        return names.toString();
    }

    private String control(String path, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://server.example:" + http + path).openConnection();
        c.setRequestMethod("POST");
        // Output is opened on every call, so a null body sends an empty request body.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            if (body != null) out.write(body);
        }
        assertEquals(200, c.getResponseCode());
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole response body at once.
            return in.useDelimiter("\\A").next();
        }
    }
}
