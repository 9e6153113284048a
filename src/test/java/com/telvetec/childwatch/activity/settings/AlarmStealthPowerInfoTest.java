/*
 * Runs settings screens against the platform server that PlatformTestBase starts, after register
 * binds the watch as the current one. Each edit screen is built from the intent its list recorded,
 * saved, then awaited until it finishes. Results are checked both in row views built straight from
 * the list adapter and in the LitePal store. Times are stored as hour times 100 plus minutes. The
 * limits of five alarms and ten class times are reached by filling the store directly, then a
 * further add must give a toast and start nothing.
 */
package com.telvetec.childwatch.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.home.ModifyNumberActivity;
import com.telvetec.childwatch.activity.settings.alarm.AlarmEditActivity;
import com.telvetec.childwatch.activity.settings.alarm.NewAlarmSetActivity;
import com.telvetec.childwatch.activity.settings.stealthclass.NewStealthClassActivity;
import com.telvetec.childwatch.activity.settings.stealthclass.StealthClassEditActivity;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Alarm;
import com.telvetec.childwatch.litepal.model.Lock;
import com.telvetec.childwatch.litepal.model.Watch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Alarms, class-time silence, power switch, watch info and this phone's number against the platform. */
@RunWith(RobolectricTestRunner.class)
public class AlarmStealthPowerInfoTest extends PlatformTestBase {

    @Test
    public void alarmsAreAddedModifiedDeletedAndAtMostFive() {
        register(WATCH);
        // A null intent lets Robolectric build the screen with its default intent.
        NewAlarmSetActivity list = open(NewAlarmSetActivity.class, null);
        final ListView lv = (ListView) list.findViewById(R.id.lv_alarmlist);

        click(list, R.id.titlebar_right);
        // Robolectric only records started activities, so the edit screen is built from the list's
        // recorded intent.
        AlarmEditActivity add = open(AlarmEditActivity.class, nextStarted(list));
        setTime(add, R.id.tp_start, 6, 30);
        click(add, R.id.btn_save);
        await(add::isFinishing);
        // Row views come straight from the adapter's getView, so no layout pass is needed to read
        // them.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("06:30", text(row, R.id.tv_alarm_time));
        // A new alarm defaults to Monday to Friday.
        assertEquals("Mon Tue Wed Thu Fri", text(row, R.id.tv_alarm_week));

        // A row click at position 0 opens the edit screen for the first alarm.
        lv.performItemClick(null, 0, 0);
        AlarmEditActivity modify = open(AlarmEditActivity.class, nextStarted(list));
        check(modify, R.id.cb_enable, false);
        check(modify, R.id.cb_sun, true);
        click(modify, R.id.btn_save);
        await(modify::isFinishing);
        Alarm alarm = LitePalHelper.findAlarms().get(0);
        assertFalse(alarm.isEnable());
        // 6:30 is stored as 6 * 100 + 30 = 630.
        assertEquals(630, alarm.getTime());
        assertEquals(0x3F, alarm.getWeekDay());

        // A long press asks for confirmation; the positive button deletes, and the list empties
        // once the delete is done.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        confirm();
        await(() -> lv.getAdapter().getCount() == 0);

        List<Alarm> five = new ArrayList<>();
        for (int i = 0; i < 5; i++) five.add(new Alarm());
        // Five alarms saved straight into the store for the current watch reach the limit without
        // going through the screens.
        LitePalHelper.saveAlarms(LitePalHelper.getCurWatchId(), five);
        click(list, R.id.titlebar_right);
        assertEquals("At most five alarms", ShadowToast.getTextOfLatestToast());
        // The sixth add is refused with a toast and starts no screen.
        assertNull(nextStarted(list));
    }

    @Test
    public void classTimesShowTimesWeekdaysStateAndAreAddedModifiedDeletedAtMostTen() {
        register(WATCH);
        NewStealthClassActivity list = open(NewStealthClassActivity.class, null);
        final ListView lv = (ListView) list.findViewById(R.id.lv_stealth_times);

        click(list, R.id.titlebar_right);
        StealthClassEditActivity add = open(StealthClassEditActivity.class, nextStarted(list));
        setTime(add, R.id.tp_start, 8, 5);
        // 8:05 to 11:45, shown below with zero padding as 08:05 - 11:45.
        setTime(add, R.id.tp_end, 11, 45);
        check(add, R.id.cb_fri, false);
        click(add, R.id.btn_save);
        await(add::isFinishing);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("08:05 - 11:45", text(row, R.id.tv_stealthtime));
        // Weekday buttons and the state icon show their values through isSelected: Monday on,
        // Friday off after unticking, and the new class time enabled.
        assertTrue(row.findViewById(R.id.ib_mon).isSelected());
        assertFalse(row.findViewById(R.id.ib_fri).isSelected());
        assertTrue(row.findViewById(R.id.iv_state).isSelected());

        lv.performItemClick(null, 0, 0);
        StealthClassEditActivity modify = open(StealthClassEditActivity.class, nextStarted(list));
        check(modify, R.id.cb_enable, false);
        click(modify, R.id.btn_save);
        await(modify::isFinishing);
        Lock lock = LitePalHelper.findLocks().get(0);
        // 8:05 is stored as 8 * 100 + 5 = 805.
        assertEquals(805, lock.getStartTime());
        assertEquals(0x1E, lock.getWeekDay());
        // Disabling clears the state icon in a freshly built row.
        assertFalse(lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_state).isSelected());

        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        confirm();
        await(() -> lv.getAdapter().getCount() == 0);

        List<Lock> ten = new ArrayList<>();
        for (int i = 0; i < 10; i++) ten.add(new Lock());
        // Ten class times in the store hit the limit, so the next add must be refused.
        LitePalHelper.saveLocks(LitePalHelper.getCurWatchId(), ten);
        click(list, R.id.titlebar_right);
        assertEquals("At most ten class times", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(list));
    }

    @Test
    public void powerSwitchTimesAreSentAndStored() {
        register(WATCH);
        NewPowerSwitchActivity power = open(NewPowerSwitchActivity.class, null);
        check(power, R.id.cb_enable, true);
        setTime(power, R.id.tp_start, 22, 0);
        // Off at 22:00 and on at 6:50, so the off time may be later in the day than the on time.
        setTime(power, R.id.tp_end, 6, 50);
        click(power, R.id.btn_save);
        await(power::isFinishing);
        Watch watch = LitePalHelper.getCurLoginWatch();
        assertTrue(watch.isPowerSwitch());
        // 22:00 is stored as 2200 and 6:50 as 650.
        assertEquals(2200, watch.getPowerOffTime());
        assertEquals(650, watch.getPowerOnTime());
    }

    @Test
    public void watchInfoIsSavedWithItsToast() {
        register(WATCH);
        WatchInfoSetActivity info = open(WatchInfoSetActivity.class, null);
        ((EditText) info.findViewById(R.id.et_watch_nickname)).setText("Tom");
        ((EditText) info.findViewById(R.id.et_watch_age)).setText("8");
        ((EditText) info.findViewById(R.id.et_watch_height)).setText("130");
        ((EditText) info.findViewById(R.id.et_watch_weight)).setText("28");
        // Choosing the girl icon is stored below as gender 2.
        click(info, R.id.iv_watch_sex_girl);
        click(info, R.id.iv_ok);
        await(info::isFinishing);
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        Watch watch = LitePalHelper.getCurLoginWatch();
        assertEquals("Tom", watch.getNickName());
        assertEquals(2, watch.getGender());
        assertEquals(8, watch.getAge());
        assertEquals(130, watch.getHeight());
        assertEquals(28, watch.getWeight());
    }

    @Test
    public void myNumberIsSentAndStored() {
        register(WATCH);
        // Opened with the intent built by openModifyNumberActivity with argument 1.
        ModifyNumberActivity mine = open(ModifyNumberActivity.class,
                ModifyNumberActivity.openModifyNumberActivity(context, 1));
        ((EditText) mine.findViewById(R.id.et_number)).setText("13700000007");
        click(mine, R.id.btn_save);
        await(mine::isFinishing);
        // The phone's own number is stored as a long, while the watch keeps the number it was
        // registered with.
        assertEquals(13700000007L, LitePalHelper.getMobileNumber());
        assertEquals(WATCH, LitePalHelper.getCurLoginWatch().getNumber());
    }
}
