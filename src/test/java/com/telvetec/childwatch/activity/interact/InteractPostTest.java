/*
 * Drives the posting screen, the photo picker and the full-screen image pager under Robolectric on
 * a 2000dp-tall screen. Tests that touch the gallery first register the nested Gallery provider
 * under the "media" authority, so MediaStore queries get its three fixed rows and its call returns
 * a file Uri of the path it is given. Robolectric records activity starts but does not launch
 * them, so each test reads the recorded intent and builds the next screen itself. Camera and
 * picker answers go back through receiveResult or onActivityResult, with small JPEGs from the base
 * class's image helper as the photos. The helpers at the end make centred touch events, fetch the
 * application and reach the add-photo popup's content.
 */
package com.telvetec.childwatch.activity.interact;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.settings.UpdateMobileNickNameActivity;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.utils.PathUtils;
import com.telvetec.childwatch.view.NineGridlayout.NineGridlayout;
import com.telvetec.childwatch.view.photoview.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Posting with photos (camera, picker), the picker itself and the full-screen image pager. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class InteractPostTest extends InteractTestBase {

    @Test
    public void postWithCameraAndPickedPhotosRefreshesTheFeed() throws Exception {
        // Registers Gallery before any screen is built, so every MediaStore query and scan call in
        // this test is answered by it.
        Robolectric.setupContentProvider(Gallery.class, "media");
        openFeed();
        // The feed loads from the server asynchronously; one existing post must be in the list
        // before posting, so the count can later be seen to reach two.
        await(() -> rows() == 1);
        home.findViewById(R.id.titlebar_right).performClick();
        // The feed's right title-bar button must request IssueActivity; since the start is only
        // recorded, the posting screen is built by hand on the next line.
        assertEquals(IssueActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        IssueActivity issue = Robolectric.buildActivity(IssueActivity.class).setup().get();
        while (shadowOf(issue).getNextStartedActivityForResult() != null) ; // the tab's request for this screen
        ShadowActivity shadow = shadowOf(issue);
        ViewGroup grid = (ViewGroup) issue.findViewById(R.id.iv_ngrid_photo);
        grid.getChildAt(0).performClick(); // "add": camera
        menu().findViewById(R.id.btn_take_photo).performClick();
        // The camera request carries the file to write in EXTRA_OUTPUT; the screen reads that file
        // back when the result arrives, so the JPEG is moved there before the result is delivered
        // with no data.
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MultiSelectPhotoActivity.REQUEST_TAKE_PHOTO, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(image("shot.jpg").renameTo(new File(output.getPath())));
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        grid.getChildAt(1).performClick(); // "add": picker, for the 7 places left
        menu().findViewById(R.id.btn_pick_photo).performClick();
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        // The picker is told how many places remain in MAX_IMAGE_NUM, so it can refuse picks
        // beyond that.
        assertEquals(7, picker.intent.getIntExtra("MAX_IMAGE_NUM", 0));
        String[] picked = {image("a.jpg").getPath(), image("b.jpg").getPath(), image("c.jpg").getPath()};
        // The picker returns its paths as a string array under RESULT_IMAGE_URL; three picks plus
        // the camera shot make the four photos counted below.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(ImageBrowseActivity.RESULT_IMAGE_URL, picked));
        assertEquals(5, grid.getChildCount()); // 4 photos and "add"

        grid.getChildAt(1).performClick(); // preview, without "add"
        // The pager is looked for on the application's shadow, where Robolectric records starts
        // made through the application context; its IMAGES extra holds the four photo paths and
        // not the add cell.
        assertEquals(4, shadowOf(app()).getNextStartedActivity().getStringArrayExtra("IMAGES").length);
        // Long-pressing a photo asks for confirmation; only after the positive button does the
        // grid drop from four photos to three, plus add.
        grid.getChildAt(3).performLongClick(); // remove c.jpg
        confirm();
        assertEquals(4, grid.getChildCount());

        ((EditText) issue.findViewById(R.id.edit_text_weibo)).setText("Our trip");
        issue.findViewById(R.id.titlebar_right).performClick();
        // Sending is asynchronous, so the test waits for the screen to finish before reading the
        // toast and the result code.
        await(issue::isFinishing);
        assertEquals("Published", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // After publishing, the photo directory must exist and hold no files; list() on a missing
        // directory returns null and length would throw.
        assertEquals(0, new File(PathUtils.generatePhotoDir()).list().length);

        // Hands the posting screen's result intent to the tab under request code 1, which makes
        // the tab reload; the new post then shows at index 1 of two rows.
        feed.onActivityResult(1, Activity.RESULT_OK, shadow.getResultIntent());
        await(() -> rows() == 2);
        assertEquals("Our trip", info(row(1)));
        // Three images in the new post: four were added and one was removed before sending.
        assertEquals(3, ((ViewGroup) row(1).findViewById(R.id.iv_ngrid_layout)).getChildCount());
    }

    @Test
    public void cameraPhotoArrivesAfterTheScreenIsRecreatedAndACodeMadeGridShows() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "media");
        // The controller is kept so the same screen can be recreated while the camera request is
        // still out.
        ActivityController<IssueActivity> controller = Robolectric.buildActivity(IssueActivity.class).setup();
        ((ViewGroup) controller.get().findViewById(R.id.iv_ngrid_photo)).getChildAt(0).performClick();
        menu().findViewById(R.id.btn_take_photo).performClick();
        Uri output = shadowOf(controller.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        IssueActivity issue = controller.recreate().get(); // e.g. turned while the camera runs
        assertTrue(image("shot.jpg").renameTo(new File(output.getPath())));
        // The result goes to the recreated instance with no data, so the shot is only found if the
        // screen kept the output path across recreation.
        issue.onActivityResult(MultiSelectPhotoActivity.REQUEST_TAKE_PHOTO, Activity.RESULT_OK, null);
        assertEquals(2, ((ViewGroup) issue.findViewById(R.id.iv_ngrid_photo)).getChildCount()); // the shot and "add"

        // A grid built in code with zero-size layout params must still size itself from its image
        // data: a positive width and the second image placed right of the first.
        NineGridlayout grid = new NineGridlayout(issue);
        grid.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        grid.setImagesData(new String[]{output.getPath(), output.getPath()});
        assertTrue(grid.getLayoutParams().width > 0 && grid.getChildAt(1).getLeft() > 0);
    }

    @Test
    public void sendStopsWithoutTextNicknameOrNetwork() throws Exception {
        IssueActivity issue = Robolectric.buildActivity(IssueActivity.class).setup().get();
        View send = issue.findViewById(R.id.titlebar_right);
        send.performClick();
        // The first tap fails on the empty text alone, since nickname and network are both set by
        // the base class.
        assertEquals("Write something first", ShadowToast.getTextOfLatestToast());
        LitePalHelper.setMobileNickName("");
        // The text is still empty, yet the nickname toast shows, so the nickname check runs before
        // the text check.
        send.performClick();
        assertEquals("Please set your nickname first", ShadowToast.getTextOfLatestToast());
        // A missing nickname also starts the nickname screen, besides the toast.
        assertEquals(UpdateMobileNickNameActivity.class.getName(), shadowOf(issue).getNextStartedActivity().getComponent().getClassName());
        // Clearing the shadow ConnectivityManager's active network makes the device look offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Text and nickname are both still missing here, so the network check runs ahead of the
        // other two.
        send.performClick();
        assertEquals("Please connect to the network and try again", ShadowToast.getTextOfLatestToast());
    }

    /** The gallery as MediaStore answers: three images in two folders; a scanned file keeps its path. */
    public static class Gallery extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Projection, selection and order are ignored and the same three rows always come back, so
         * the picker's grouping into folders, Camera with two and Screenshots with one, is done by
         * the app.
         */
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE});
            c.addRow(new Object[]{"1.jpg", "Screenshots", "/sdcard/Pictures/1.jpg", "1"});
            c.addRow(new Object[]{"2.jpg", "Camera", "/sdcard/DCIM/2.jpg", "2"});
            c.addRow(new Object[]{"3.jpg", "Camera", "/sdcard/DCIM/3.jpg", "3"});
            return c;
        }
        /**
         * Any method name gets the same answer: the arg path wrapped as a file Uri under
         * EXTRA_STREAM.
         */
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) { // scan
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void pickerShowsFoldersAndTicksUpToTheLimit() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Limits the picker to two picks, so a third tick can be tested.
        ImageBrowseActivity browse = Robolectric.buildActivity(ImageBrowseActivity.class,
                new Intent().putExtra("MAX_IMAGE_NUM", 2)).setup().get();
        ListView folders = (ListView) browse.findViewById(R.id.lv_left);
        GridView images = (GridView) browse.findViewById(R.id.gv_right);
        // Waits for both folders and the first folder's two images; Camera is listed first
        // although Screenshots is the first row in the cursor.
        await(() -> folders.getCount() == 2 && images.getChildCount() == 2);
        assertEquals("Camera", text(folders.getChildAt(0), R.id.tv_backetname));
        assertEquals("(2)", text(folders.getChildAt(0), R.id.tv_image_num));
        // Ticking the checkbox of one image and tapping the picture of the other both select, so
        // the confirm button counts 2.
        images.getChildAt(0).findViewById(R.id.cb_check).performClick();
        images.getChildAt(1).findViewById(R.id.iv_image).performClick();
        assertEquals("OK(2)", text(browse, R.id.btn_confirm));

        // Switches to the second folder, Screenshots, which holds one image.
        folders.performItemClick(folders.getChildAt(1), 1, 1);
        await(() -> images.getChildCount() == 1);
        // Its tick would be a third pick over the limit of 2, so it is refused with a toast and
        // the count stays at 2.
        images.getChildAt(0).findViewById(R.id.cb_check).performClick();
        assertEquals("You can add at most 2 photos", ShadowToast.getTextOfLatestToast());
        assertEquals("OK(2)", text(browse, R.id.btn_confirm));

        ((ViewGroup) browse.findViewById(R.id.ly_add_image)).getChildAt(0).findViewById(R.id.iv_add_image).performClick();
        // Tapping a thumbnail in the selected strip removes that pick, dropping the count to 1.
        assertEquals("OK(1)", text(browse, R.id.btn_confirm));
        browse.findViewById(R.id.btn_confirm).performClick();
        // Only 3.jpg remains, so the strip's first thumbnail was the other Camera image, 2.jpg.
        assertArrayEquals(new String[]{"/sdcard/DCIM/3.jpg"},
                shadowOf(browse).getResultIntent().getStringArrayExtra(ImageBrowseActivity.RESULT_IMAGE_URL));
    }

    @Test
    public void pagerShowsPositionSavesOnLongPressAndClosesOnTap() throws Exception {
        // Starts at index 1 of two paths, so the page label reads 2/2.
        ImagePagerActivity.startImagePager(new String[]{image("a.jpg").getPath(), image("b.jpg").getPath()}, 1);
        Intent started = shadowOf(app()).getNextStartedActivity();
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, started).setup().get();
        // Idles the main looper so the pager builds its pages before the label and the page view
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", text(pager, R.id.tv_page));
        ViewGroup pages = (ViewGroup) pager.findViewById(R.id.pager);
        PhotoView photo = (PhotoView) pages.getChildAt(0).findViewById(R.id.image);
        // Down, a one-second wait on the looper clock, then up is reported as a long press, which
        // opens the save dialog.
        touch(photo, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // long-press
        touch(photo, MotionEvent.ACTION_UP);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_copyinteract).performClick();
        assertEquals("The image is saved in the gallery", ShadowToast.getTextOfLatestToast());
        // Saving a shown image writes one file into the photo directory.
        assertEquals(1, new File(PathUtils.generatePhotoDir()).list().length);
        photo.setImageDrawable(null); // as while an image loads
        touch(photo, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(photo, MotionEvent.ACTION_UP);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_copyinteract).performClick();
        // With no drawable the directory still holds only the earlier file, so nothing is saved
        // while no image is shown.
        assertEquals(1, new File(PathUtils.generatePhotoDir()).list().length);

        touch(photo, MotionEvent.ACTION_DOWN);
        touch(photo, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a tap, not a double tap
        // A single tap, reported once the double-tap timeout has run out, closes the pager.
        assertTrue(pager.isFinishing());
    }

    /**
     * Both down time and event time are the current uptime; Robolectric's looper idling advances
     * that clock, so each call gets a later time and gestures see the waits between them.
     */
    private static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
    }

    private static android.app.Application app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    /**
     * The add-photo menu is a PopupWindow, so its buttons are found in the content view of the
     * latest popup recorded by the application's shadow.
     */
    private static View menu() {
        PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
        return pop.getContentView();
    }
}
