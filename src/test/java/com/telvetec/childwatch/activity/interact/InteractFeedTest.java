/*
 * Tests the interaction tab against a server reached through InteractTestBase's post helper:
 * paging, the pinned post, image layouts, likes, comments and copying to the clipboard. Posts and
 * comments are created on the server before openFeed. The tests then poll rows(), row(i) and the
 * inherited list with await until the feed shows the expected rows. The h2000dp qualifier gives a
 * tall screen, so many rows can be laid out at once. One test stops the server partway through to
 * show that the first page is served from the local cache.
 */
package com.telvetec.childwatch.activity.interact;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.litepal.LitePalHelper;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The interaction tab against the platform stand-in: feed, like, comments, copy. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class InteractFeedTest extends InteractTestBase {

    /**
     * Adds a post on the server as mobile id 2002, with the given text and any image files.
     */
    private void addPost(String text, File... images) throws Exception {
        post("message/add.mo", images, "mobileId", "2002", "name", "Dad", "message", text);
    }

    @Test
    public void feedLoadsPageByPageWithMarksAndImagesAndIsCached() throws Exception {
        // Seventeen posts in all: fifteen text posts plus two with images.
        for (int i = 0; i < 15; i++) addPost("post " + i);
        addPost("one image", image("a.jpg"));
        addPost("three images", image("b.jpg"), image("c.jpg"), image("d.jpg"));
        openFeed();
        // The first page shows 15 rows: the pinned post at 0, then the newest first, so the
        // three-image post comes before the one-image post.
        await(() -> rows() == 15);
        View pinned = row(0), three = row(1), one = row(2);
        assertEquals("ChildWatch", text(pinned, R.id.tv_nickname));
        // The pinned post carries end drawables on its name and date; an ordinary post has none on
        // its name.
        assertNotNull(((TextView) pinned.findViewById(R.id.tv_nickname)).getCompoundDrawablesRelative()[2]);
        assertNotNull(((TextView) pinned.findViewById(R.id.tv_date)).getCompoundDrawablesRelative()[2]);
        assertNull(((TextView) three.findViewById(R.id.tv_nickname)).getCompoundDrawablesRelative()[2]);
        assertEquals("three images", info(three));
        assertEquals(View.VISIBLE, three.findViewById(R.id.iv_ngrid_layout).getVisibility());
        // Several images go into the grid layout with one child each, and the single-image view
        // stays hidden; a lone image uses that view instead.
        assertEquals(3, ((android.view.ViewGroup) three.findViewById(R.id.iv_ngrid_layout)).getChildCount());
        assertEquals(View.GONE, three.findViewById(R.id.iv_oneimage).getVisibility());
        assertEquals(View.VISIBLE, one.findViewById(R.id.iv_oneimage).getVisibility());
        // The first page of 15 is also stored locally.
        assertEquals(15, LitePalHelper.findInteractMessage(1, 15).size());

        list.setSelection(list.getCount() - 2); // the last post, with the footer below it
        row(0);
        long t = SystemClock.uptimeMillis();
        // A 50 ms drag from y 900 up to 500 at the end of the list pulls the next page.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 900, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 500, 0));
        // 18 rows: the pinned post plus all 17, so position 18 holds the oldest post, "post 0".
        await(() -> rows() == 18);
        assertEquals("post 0", ((com.telvetec.childwatch.litepal.model.InteractMsg) list.getAdapter().getItem(18)).getMessage());
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(View.GONE, footer.getVisibility()); // the last page was loaded

        platform.stop(); // next start, offline: page 1 comes from the cache
        platform = null;
        openFeed();
        // With no server running, the 15 rows of page one still come back from the cache, in the
        // same order.
        assertEquals(15, rows());
        assertEquals("three images", ((com.telvetec.childwatch.litepal.model.InteractMsg) list.getAdapter().getItem(2)).getMessage());
    }

    @Test
    public void likeRaisesTheCountOnce() throws Exception {
        addPost("like me");
        openFeed();
        // Two rows: the pinned post and the new one.
        await(() -> rows() == 2);
        row(1).findViewById(R.id.lly_like).performClick();
        await(() -> text(row(1), R.id.tv_likenum).equals("1"));
        // The server's list for mobile id 2001 reports the post at index 1 as liked.
        JSONArray rows = post("message/list.mo", "mobileId", "2001").getJSONArray("rows");
        assertEquals(1, rows.getJSONObject(1).getInt("isLike"));
        // A second like is refused with a toast, and the count stays at 1.
        row(1).findViewById(R.id.lly_like).performClick();
        await(() -> "Liked already".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", text(row(1), R.id.tv_likenum));
    }

    @Test
    public void commentsOpenAddReplyAndCopy() throws Exception {
        addPost("hello board");
        // Adds a comment on message 2 on the server before the feed opens.
        post("messageComment/add.mo", "messageId", "2", "name", "Dad", "comment", "first");
        openFeed();
        await(() -> rows() == 2);
        View row = row(1);
        ListView comments = (ListView) row.findViewById(R.id.lv_comment_list);
        EditText edit = (EditText) row.findViewById(R.id.edit_comment);
        // Opening the comments loads the single existing one and switches the label to "Hide".
        row.findViewById(R.id.lly_comment).performClick();
        await(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
        assertEquals("Hide", text(row, R.id.tv_comment));

        // Sending with an empty field only toasts.
        row.findViewById(R.id.button_send).performClick();
        assertEquals("Write a comment first", ShadowToast.getTextOfLatestToast());
        edit.setText("nice #1");
        row.findViewById(R.id.button_send).performClick();
        await(() -> comments.getAdapter().getCount() == 2);
        assertEquals("(2)", text(row, R.id.tv_comment_total));
        // New comments go to the top, at position 0.
        View newest = comments.getAdapter().getView(0, null, comments);
        assertEquals("Mum: ", text(newest, R.id.tv_comment_name));
        // A typed half-width # is shown as a full-width sign; a reply is stored as the reply
        // prefix, a plain #, then its text.
        assertEquals("nice ＃1", text(newest, R.id.tv_comment_content));

        // Position 1 is now the original comment, so tapping it sets up a reply to its author.
        comments.performItemClick(null, 1, 1); // reply to Dad
        assertEquals("Reply Dad", edit.getHint().toString());
        edit.setText("thanks");
        row.findViewById(R.id.button_send).performClick();
        await(() -> comments.getAdapter().getCount() == 3);
        View reply = comments.getAdapter().getView(0, null, comments);
        assertEquals("Mum Reply Dad: ", text(reply, R.id.tv_comment_name));
        JSONArray saved = post("messageComment/list.mo", "messageId", "2").getJSONArray("rows");
        assertEquals("Reply Dad#thanks", saved.getJSONObject(2).getString("comment"));

        // After the reply the original comment sits at position 2; a long press opens the copy
        // dialog.
        comments.getOnItemLongClickListener().onItemLongClick(comments, null, 2, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_copyinteract).performClick();
        assertEquals("first", clip());
        // A long press on the post body copies the post's own text.
        row.findViewById(R.id.tv_info).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_copyinteract).performClick();
        assertEquals("hello board", clip());

        row(0).findViewById(R.id.lly_comment).performClick(); // another post's comments close these
        // Opening another post's comments hides this list and resets its label.
        assertEquals(View.GONE, row.findViewById(R.id.lly_comment_list).getVisibility());
        assertEquals("Comment", text(row, R.id.tv_comment));
    }

    /**
     * Reads the text of the first item of the primary clip; this throws if nothing has been
     * copied.
     */
    private String clip() {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
