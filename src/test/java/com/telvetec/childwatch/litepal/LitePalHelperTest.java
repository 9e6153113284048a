/*
 * Checks LitePalHelper against LitePal rows: saveWatchs puts the current watch in row id 1 and the
 * others after it, savePhoneBooks and findPhoneBooks keep the current watch's list in the order
 * given, and findLastChats pages chats from the newest. Each test builds its rows with the small
 * helpers at the end and reads them back through LitePalHelper or DataSupport directly.
 */
package com.telvetec.childwatch.litepal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telvetec.childwatch.litepal.model.Chat;
import com.telvetec.childwatch.litepal.model.PhoneBook;
import com.telvetec.childwatch.litepal.model.Watch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Row id 1 is the current watch, lists in the watch's own order, and chat paging. */
@RunWith(RobolectricTestRunner.class)
public class LitePalHelperTest {

    @Test
    public void rewritePutsTheCurrentWatchInRowOne() {
        // No current watch before any save gives null.
        assertNull(LitePalHelper.getCurLoginWatch());
        // Watch 22 is current, so it comes first and the other two keep their given order: 22, 11,
        // 33.
        LitePalHelper.saveWatchs(Arrays.asList(watch(11), watch(22), watch(33)), 22);
        assertEquals(22, LitePalHelper.getCurLoginWatch().getWatchId());
        assertEquals(Arrays.asList(22L, 11L, 33L), ids(LitePalHelper.findWatchs()));

        // a watch switch rewrites the table from the stored rows
        LitePalHelper.saveWatchs(LitePalHelper.findWatchs(), 33);
        assertEquals(33, DataSupport.find(Watch.class, 1L).getWatchId());
        assertEquals(Arrays.asList(22L, 11L), ids(DataSupport.where("id>?", "1").find(Watch.class)));
        // The test watches have no number set, and getCurWatchNumber returns an empty string for
        // them.
        assertEquals("", LitePalHelper.getCurWatchNumber());
    }

    @Test
    public void phoneBookKeepsTheWatchOrderOfTheCurrentWatch() {
        LitePalHelper.saveWatchs(Arrays.asList(watch(11), watch(22)), 11);
        // A list saved for watch 22 is not returned, as findPhoneBooks gives only the current
        // watch's list.
        LitePalHelper.savePhoneBooks(22, Arrays.asList(book("x")));
        LitePalHelper.savePhoneBooks(11, Arrays.asList(book("c"), book("a"), book("b")));
        List<PhoneBook> books = LitePalHelper.findPhoneBooks();
        assertEquals(Arrays.asList("c", "a", "b"), names(books));

        // a reply after a delete of position 1 rewrites the list
        LitePalHelper.savePhoneBooks(11, Arrays.asList(books.get(2), books.get(0)));
        assertEquals(Arrays.asList("b", "c"), names(LitePalHelper.findPhoneBooks()));
    }

    @Test
    public void chatPagesGrowBackwardsAndReadStateIsStored() {
        // Twenty-five chats with times 1000 to 25000, so m25 is the newest.
        for (int i = 1; i <= 25; i++) {
            Chat chat = new Chat();
            chat.setTime(1000L * i);
            chat.setText("m" + i);
            chat.save();
        }
        // Page 0 holds the newest 20, oldest first (m6 to m25); page 1 gives 25, all chats up to
        // this count.
        List<Chat> page0 = LitePalHelper.findLastChats(0);
        assertEquals(20, page0.size());
        assertEquals("m6", page0.get(0).getText());
        assertEquals("m25", page0.get(19).getText());
        assertEquals(25, LitePalHelper.findLastChats(1).size());
        assertEquals("m25", LitePalHelper.getLastChat().getText());

        // Only the read flag changes: the row found by id keeps its text.
        LitePalHelper.updateChatReadState(page0.get(0));
        assertEquals(true, LitePalHelper.getChatById(page0.get(0).getId()).isRead());
        assertEquals("m6", LitePalHelper.getChatById(page0.get(0).getId()).getText());
    }

    private static Watch watch(long watchId) {
        Watch w = new Watch();
        w.setWatchId(watchId);
        return w;
    }

    private static PhoneBook book(String name) {
        PhoneBook p = new PhoneBook();
        p.setNickName(name);
        return p;
    }

    private static List<Long> ids(List<Watch> watches) {
        List<Long> ids = new ArrayList<>();
        for (Watch w : watches) {
            ids.add(w.getWatchId());
        }
        return ids;
    }

    private static List<String> names(List<PhoneBook> books) {
        List<String> names = new ArrayList<>();
        for (PhoneBook p : books) {
            names.add(p.getNickName());
        }
        return names;
    }
}
