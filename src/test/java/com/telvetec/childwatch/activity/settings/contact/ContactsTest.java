/*
 * Robolectric tests cover the family-member list and the phone book on NewContactActivity and
 * ContactActivity, together with the member and phone-book editors they open for a result. Each
 * request goes out through MobileClient, and answer waits for the matching reply event and then
 * clears the event list, so every step starts from fresh events. list idles the main looper and
 * lays the window out before rows are read, and menu swipes a row with synthetic touches before
 * pressing one of its menu buttons. start records the intent a screen started for a result in
 * opened, and tests pass that intent to receiveResult to hand the editor's result back to its
 * opener.
 */
package com.telvetec.childwatch.activity.settings.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.settings.PlatformTestBase;
import com.telvetec.childwatch.eventbus.FamilyMemberEvent;
import com.telvetec.childwatch.eventbus.InviteBindEvent;
import com.telvetec.childwatch.eventbus.LoginEvent;
import com.telvetec.childwatch.eventbus.MobileEvent;
import com.telvetec.childwatch.eventbus.PhoneBookEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.view.TitleBar;
import com.telvetec.childwatch.view.swipemenulistview.SwipeMenuListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The contacts screens (NewContactActivity, ContactActivity and the two editors) against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends PlatformTestBase {

    /**
     * An 11-digit number, the length the invite form accepts.
     */
    private static final String PHONE_B = "13700000001";
    /**
     * Tests that loop over SCREENS run the same checks on both screens.
     */
    private static final List<Class<? extends Activity>> SCREENS = new ArrayList<>();

    static {
        SCREENS.add(NewContactActivity.class);
        SCREENS.add(ContactActivity.class);
    }

    /**
     * The last intent started for a result; receiveResult needs this same intent to route a result
     * back to the screen that started it.
     */
    private Intent opened;

    @Before
    public void setUp() {
        register(WATCH);
    }

    @Test
    public void familyListShowsNicknameOrNotSetNumberAdminBadgeAndTags() {
        // Gives this phone the nickname "Mum" before the list is shown.
        send(ProtocolHelper.initUpMobileInfo("Mum", -1L, null), MobileEvent.class);
        invite(PHONE_B);
        // Tags this phone's own member, found by its mobile id, as mom.
        send(ProtocolHelper.initFamilyMemberTag(SmartWatch.FamilyMember.newBuilder()
                .setId(LitePalHelper.getMobileId()).build(), SmartWatch.Command.FAMILY_MOM_SET_VALUE), FamilyMemberEvent.class);
        for (Class<? extends Activity> screen : SCREENS) {
            SwipeMenuListView list = list(start(screen, null), R.id.lv_familymemberlist);
            // Two rows: this phone, which shows the admin badge, first, and the invited phone
            // second.
            assertEquals(2, list.getChildCount());
            View admin = list.getChildAt(0), other = list.getChildAt(1);
            // The admin row shows "--" as its number, and the invited member has no nickname, so
            // its row shows "Not set".
            assertEquals("Mum --", text(admin, R.id.tv_fmname) + " " + text(admin, R.id.familymember_number));
            assertEquals("Not set " + PHONE_B, text(other, R.id.tv_fmname) + " " + text(other, R.id.familymember_number));
            assertEquals(View.VISIBLE, admin.findViewById(R.id.iv_admin).getVisibility());
            assertEquals(View.INVISIBLE, other.findViewById(R.id.iv_admin).getVisibility());
            assertEquals(View.VISIBLE, admin.findViewById(R.id.family_tag_mom).getVisibility());
            assertEquals(View.GONE, admin.findViewById(R.id.family_tag_dad).getVisibility());
            assertEquals(View.GONE, other.findViewById(R.id.family_tag_mom).getVisibility());
        }
    }

    @Test
    public void swipeButtonsSetAndClearDadAndMomOfAMember() {
        invite(PHONE_B);
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = start(screen, null);
            // Button 0 toggles dad and button 1 toggles mom; each is pressed twice, so the tag
            // appears after the first press and disappears after the second.
            for (int button = 0; button < 2; button++) {
                int tag = button == 0 ? R.id.family_tag_dad : R.id.family_tag_mom;
                for (int shown : new int[]{View.VISIBLE, View.GONE}) { // 36/37, then 40/41
                    menu(list(activity, R.id.lv_familymemberlist), 1, button);
                    answer(FamilyMemberEvent.class);
                    assertEquals(shown, list(activity, R.id.lv_familymemberlist).getChildAt(1).findViewById(tag).getVisibility());
                }
            }
        }
    }

    @Test
    public void adminUnbindsAMemberAfterConfirmingAndOtherPhonesCannot() {
        invite(PHONE_B);
        Activity newContact = start(NewContactActivity.class, null);
        // On the admin's NewContactActivity, menu button 2 of a member row is unbind, which needs
        // confirming.
        menu(list(newContact, R.id.lv_familymemberlist), 1, 2);
        confirm();
        answer(FamilyMemberEvent.class);
        assertEquals(1, list(newContact, R.id.lv_familymemberlist).getChildCount());

        invite(PHONE_B);
        Activity contact = start(ContactActivity.class, null);
        ContactEditableActivity editor = openMember(contact, 1);
        assertEquals(PHONE_B, ((TextView) editor.findViewById(R.id.tv_fmnumber)).getText().toString());
        editor.findViewById(R.id.btn_delcontact).performClick();
        confirm();
        answer(FamilyMemberEvent.class);
        assertTrue(editor.isFinishing());
        // The finished editor's result goes back to ContactActivity through the recorded intent
        // before the rows are counted.
        shadowOf(contact).receiveResult(opened, Activity.RESULT_CANCELED, null);
        assertEquals(1, list(contact, R.id.lv_familymemberlist).getChildCount());

        // another phone binds the same watch: it is no admin
        LitePalHelper.clearDB(true, true);
        // With the database cleared and the client closed, logging in to the same watch again
        // makes this phone a second, non-admin phone on it.
        MobileClient.close();
        send(ProtocolHelper.initRegOrLogin(true, 0, null, WATCH, 0, 0), LoginEvent.class);
        View row = list(start(NewContactActivity.class, null), R.id.lv_familymemberlist).getChildAt(1);
        // A row's second child holds the swipe menu; here it has only two buttons.
        assertEquals(2, ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildCount()); // dad, mom, no unbind
        editor = openMember(start(ContactActivity.class, null), 1);
        // The dialog is captured before tapping delete; finding the same one afterwards shows that
        // no confirmation dialog opened.
        Object dialog = ShadowDialog.getLatestDialog();
        editor.findViewById(R.id.btn_delcontact).performClick();
        assertToast(R.string.not_admin_canot_unbind);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void invitingAPhoneTakesElevenDigitsAndToastsThePlatformsAnswer() {
        Activity screen = start(NewContactActivity.class, null);
        click(screen, R.id.iv_addmore);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_invite_newuser).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_add_phonebook).getVisibility());
        // Seven digits are rejected locally with a toast.
        type(screen, R.id.et_invite_number, "1370000");
        click(screen, R.id.iv_ok);
        assertToast(R.string.please_input_right_number);

        type(screen, R.id.et_invite_number, PHONE_B);
        click(screen, R.id.iv_ok);
        answer(InviteBindEvent.class);
        assertToast(R.string.invite_suc);
        // A successful invite hides the panel, clears the field and adds a second row.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_dialog).getVisibility());
        assertEquals("", ((TextView) screen.findViewById(R.id.et_invite_number)).getText().toString());
        assertEquals(2, list(screen, R.id.lv_familymemberlist).getChildCount());

        click(screen, R.id.iv_addmore);
        type(screen, R.id.et_invite_number, PHONE_B);
        click(screen, R.id.iv_ok);
        answer(InviteBindEvent.class);
        // Inviting the same number again is refused by the platform, and its message is shown as a
        // toast.
        assertEquals("This number is bound to the watch already", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newContactPhoneBookAddsEditsTagsAndDeletesInThePlatformsOrder() {
        Activity screen = start(NewContactActivity.class, null);
        click(screen, R.id.ext_title_right);
        // Switching to the phone-book page first means the title bar's "+" now opens the editor;
        // the editor is closed straight away and the panel is used from then on.
        openEditor(screen, -1).finish(); // the title bar's "+" shows on the phone-book page
        addEntry(screen, "Grandpa", "");
        // An empty number is rejected before anything is sent.
        assertToast(R.string.please_input_right_number);
        addEntry(screen, "Grandpa", "13900000001");
        answer(PhoneBookEvent.class);
        addEntry(screen, "Grandpa", "13900000002");
        // A second entry with an existing nickname is rejected, even though its number differs.
        assertToast(R.string.pbnickname_is_cannot_repeat);
        addEntry(screen, "Grandma", "13900000002");
        answer(PhoneBookEvent.class);
        assertEquals("[Grandpa 13900000001, Grandma 13900000002]", rows(screen));

        SwipeMenuListView list = list(screen, R.id.lv_phonebooklist);
        // Tapping a row opens the panel filled with that entry, so only the number needs retyping.
        list.performItemClick(list.getChildAt(1), 1, 1); // edit: the panel opens filled in
        assertEquals("Grandma", ((TextView) screen.findViewById(R.id.et_phonebook_nickname)).getText().toString());
        type(screen, R.id.et_phonebook_number, "13900000003");
        click(screen, R.id.iv_ok);
        answer(PhoneBookEvent.class);
        assertEquals("[Grandpa 13900000001, Grandma 13900000003]", rows(screen));

        // On phone-book rows, button 0 toggles dad and button 1 toggles mom; pressing button 0 a
        // second time clears dad.
        menu(list(screen, R.id.lv_phonebooklist), 0, 0); // 38
        answer(PhoneBookEvent.class);
        menu(list(screen, R.id.lv_phonebooklist), 1, 1); // 39
        answer(PhoneBookEvent.class);
        assertEquals("[Grandpa 13900000001 dad, Grandma 13900000003 mom]", rows(screen));
        menu(list(screen, R.id.lv_phonebooklist), 0, 0); // 42
        answer(PhoneBookEvent.class);
        assertEquals("[Grandpa 13900000001, Grandma 13900000003 mom]", rows(screen));

        list = list(screen, R.id.lv_phonebooklist);
        // A long click on a row asks for confirmation and then deletes the entry.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        confirm();
        answer(PhoneBookEvent.class);
        assertEquals("[Grandma 13900000003 mom]", rows(screen));

        // Once the book holds ten entries, both the panel's add button and the title bar refuse to
        // add more.
        fillPhoneBook();
        click(screen, R.id.iv_addmore);
        assertToast(R.string.phonebook_is_lessthan_ten);
        ((TitleBar) screen.findViewById(R.id.title_bar)).getRightLayout().performClick();
        assertToast(R.string.phonebook_is_lessthan_ten);
    }

    @Test
    public void contactPhoneBookGoesThroughTheEditorScreen() {
        Activity screen = start(ContactActivity.class, null);
        click(screen, R.id.ext_title_right);
        PhonebookEditActivity editor = openEditor(screen, -1);
        submit(editor, "", "");
        // Empty fields are rejected by the editor before anything is sent.
        assertToast(R.string.nickname_or_number_is_null);
        submit(editor, "Grandpa", "01390000000");
        // A number with a leading zero is rejected by the editor as unavailable.
        assertToast(R.string.number_is_unavailable);
        submit(editor, "Grandpa", "13900000001");
        answer(PhoneBookEvent.class);
        assertTrue(editor.isFinishing());
        shadowOf(screen).receiveResult(opened, Activity.RESULT_CANCELED, null);
        assertEquals("[Grandpa 13900000001]", rows(screen));

        // A new entry may not reuse "Grandpa", but editing row 0 keeps that same nickname and only
        // changes the number.
        submit(openEditor(screen, -1), "Grandpa", "13900000002");
        assertToast(R.string.pbnickname_is_cannot_repeat);
        submit(openEditor(screen, 0), "Grandpa", "13900000002");
        answer(PhoneBookEvent.class);
        assertEquals("[Grandpa 13900000002]", rows(screen));

        menu(list(screen, R.id.lv_phonebooklist), 0, 1); // 39
        answer(PhoneBookEvent.class);
        assertEquals("[Grandpa 13900000002 mom]", rows(screen));
        // On ContactActivity, menu button 2 deletes the entry after confirmation, which leaves the
        // book empty.
        menu(list(screen, R.id.lv_phonebooklist), 0, 2);
        confirm();
        answer(PhoneBookEvent.class);
        assertEquals("[]", rows(screen));

        fillPhoneBook();
        ((TitleBar) screen.findViewById(R.id.title_bar)).getRightLayout().performClick();
        assertToast(R.string.phonebook_is_lessthan_ten);
    }

    // ---------------------------------------------------------------- helpers

    private void invite(String number) {
        // The invite request takes the number as a long.
        send(ProtocolHelper.invitePhoneBind(Long.parseLong(number)), InviteBindEvent.class);
    }

    private void fillPhoneBook() {
        // Sends one new entry per pass until ten are stored; every entry reuses the same number,
        // and each nickname is made unique from the current count, as in N3.
        while (LitePalHelper.findPhoneBooks().size() < 10) {
            send(ProtocolHelper.initPhoneBook(0, -1L, SmartWatch.PhoneBook.newBuilder().setNickName("N"
                    + LitePalHelper.findPhoneBooks().size()).setNumber(13911110000L).build()), PhoneBookEvent.class);
        }
    }

    private void addEntry(Activity screen, String nickName, String number) {
        // Opens the panel only when it is hidden, because after a rejected entry it stays open and
        // can be reused.
        if (screen.findViewById(R.id.ll_dialog).getVisibility() != View.VISIBLE) click(screen, R.id.iv_addmore);
        type(screen, R.id.et_phonebook_nickname, nickName);
        type(screen, R.id.et_phonebook_number, number);
        click(screen, R.id.iv_ok);
    }

    /** The title-bar "+" (position -1) or a row tap opens PhonebookEditActivity for a result. */
    private PhonebookEditActivity openEditor(Activity screen, int position) {
        // A negative position means the title bar's "+"; any other value taps that row.
        if (position < 0) {
            ((TitleBar) screen.findViewById(R.id.title_bar)).getRightLayout().performClick();
        } else {
            SwipeMenuListView list = list(screen, R.id.lv_phonebooklist);
            list.performItemClick(list.getChildAt(position), position, position);
        }
        // Passing the opener makes start pick up the intent this screen started for a result.
        return (PhonebookEditActivity) start(PhonebookEditActivity.class, screen);
    }

    private ContactEditableActivity openMember(Activity screen, int position) {
        SwipeMenuListView list = list(screen, R.id.lv_familymemberlist);
        list.performItemClick(list.getChildAt(position), position, position);
        return (ContactEditableActivity) start(ContactEditableActivity.class, screen);
    }

    private void submit(PhonebookEditActivity editor, String nickName, String number) {
        type(editor, R.id.et_nickname, nickName);
        type(editor, R.id.et_number, number);
        click(editor, R.id.btn_submit);
    }

    /** Starts the screen, or the one that opener started for a result. */
    private Activity start(Class<? extends Activity> type, Activity opener) {
        // With a null opener the screen is launched with no intent; otherwise the intent the
        // opener started for a result is used and must name the expected class.
        Intent intent = opener == null ? null : shadowOf(opener).getNextStartedActivityForResult().intent;
        if (intent != null) assertEquals(type.getName(), intent.getComponent().getClassName());
        opened = intent;
        return open(type, intent);
    }

    private SwipeMenuListView list(Activity screen, int id) {
        // Runs pending main-thread work such as list updates, then measures and lays out the
        // window at 480 by 800, so the list has created child rows for getChildAt to return.
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return (SwipeMenuListView) screen.findViewById(id);
    }

    /** Each phone book row as "name number [dad] [mom]". */
    private String rows(Activity screen) {
        SwipeMenuListView list = list(screen, R.id.lv_phonebooklist);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.tv_fmname) + " " + text(row, R.id.familymember_number)
                    + (row.findViewById(R.id.family_tag_dad).getVisibility() == View.VISIBLE ? " dad" : "")
                    + (row.findViewById(R.id.family_tag_mom).getVisibility() == View.VISIBLE ? " mom" : ""));
        }
        // Produces text such as "[Grandpa 13900000001 dad, Grandma 13900000003 mom]".
        return rows.toString();
    }

    /** Swipes the row to the left and taps the menu button index. */
    private void menu(SwipeMenuListView list, int position, int index) {
        View row = list.getChildAt(position);
        // Touches at the row's vertical middle: down 10 pixels inside the right edge, a 50-pixel
        // move left to start the drag, then a move and release at x 10, so the row swipes left and
        // shows its menu.
        float y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y);
        touch(list, MotionEvent.ACTION_MOVE, list.getWidth() - 60, y);
        touch(list, MotionEvent.ACTION_MOVE, 10, y);
        touch(list, MotionEvent.ACTION_UP, 10, y);
        ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(index).performClick();
    }

    private static void touch(View view, int action, float x, float y) {
        // Creates the event with down time and event time both 0 and recycles it after
        // dispatching.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static void assertToast(int resId) {
        assertEquals(RuntimeEnvironment.getApplication().getString(resId), ShadowToast.getTextOfLatestToast());
    }

    private <T> void send(SmartWatch.Protocols protocols, Class<T> reply) {
        // Sends with no callback and relies on the reply event to know the request was handled.
        MobileClient.send(protocols, RuntimeEnvironment.getApplication(), null);
        answer(reply);
    }

    /** Awaits the platform's reply event and drops the others. */
    private void answer(Class<?> type) {
        await(type);
        // Clears every event collected so far, so the next answer waits for a new reply rather
        // than an old one.
        events.clear();
    }
}
