package com.telvetec.childwatch.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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

/** Alarms, class-time silence, power switch, watch info and the number screen against the platform. */
@RunWith(RobolectricTestRunner.class)
public class AlarmStealthPowerInfoTest extends PlatformTestBase {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void alarmsAreAddedModifiedDeletedAndAtMostFive() {
        register(WATCH);
        NewAlarmSetActivity list = open(NewAlarmSetActivity.class, null);
        final ListView lv = (ListView) list.findViewById(R.id.lv_alarmlist);

        list.findViewById(R.id.titlebar_right).performClick();
        final AlarmEditActivity add = open(AlarmEditActivity.class, nextStarted(list));
        setTime(add, R.id.tp_start, 6, 30);
        add.findViewById(R.id.btn_save).performClick();
        await(add::isFinishing);
        assertEquals(1, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("06:30", text(row, R.id.tv_alarm_time));
        assertEquals("Mon Tue Wed Thu Fri", text(row, R.id.tv_alarm_week));
        assertTrue(row.findViewById(R.id.iv_alarm_state).isSelected());

        lv.performItemClick(null, 0, 0);
        final AlarmEditActivity modify = open(AlarmEditActivity.class, nextStarted(list));
        ((CheckBox) modify.findViewById(R.id.cb_enable)).setChecked(false);
        ((CheckBox) modify.findViewById(R.id.cb_sun)).setChecked(true);
        modify.findViewById(R.id.btn_save).performClick();
        await(modify::isFinishing);
        Alarm alarm = LitePalHelper.findAlarms().get(0);
        assertFalse(alarm.isEnable());
        assertEquals(630, alarm.getTime());
        assertEquals(0x3F, alarm.getWeekDay());
        assertEquals(1, lv.getAdapter().getCount());

        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        confirm();
        await(() -> lv.getAdapter().getCount() == 0);

        List<Alarm> five = new ArrayList<>();
        for (int i = 0; i < 5; i++) five.add(new Alarm());
        LitePalHelper.saveAlarms(LitePalHelper.getCurWatchId(), five);
        list.findViewById(R.id.titlebar_right).performClick();
        assertEquals("At most five alarms", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(list));
    }

    @Test
    public void classTimesShowTimesWeekdaysStateAndAreAddedModifiedDeletedAtMostTen() {
        register(WATCH);
        NewStealthClassActivity list = open(NewStealthClassActivity.class, null);
        final ListView lv = (ListView) list.findViewById(R.id.lv_stealth_times);

        list.findViewById(R.id.titlebar_right).performClick();
        final StealthClassEditActivity add = open(StealthClassEditActivity.class, nextStarted(list));
        setTime(add, R.id.tp_start, 8, 5);
        setTime(add, R.id.tp_end, 11, 45);
        ((CheckBox) add.findViewById(R.id.cb_fri)).setChecked(false);
        add.findViewById(R.id.btn_save).performClick();
        await(add::isFinishing);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("08:05 - 11:45", text(row, R.id.tv_stealthtime));
        assertTrue(row.findViewById(R.id.ib_mon).isSelected());
        assertFalse(row.findViewById(R.id.ib_fri).isSelected());
        assertFalse(row.findViewById(R.id.ib_sun).isSelected());
        assertTrue(row.findViewById(R.id.iv_state).isSelected());

        lv.performItemClick(null, 0, 0);
        final StealthClassEditActivity modify = open(StealthClassEditActivity.class, nextStarted(list));
        assertEquals(11, (int) ((android.widget.TimePicker) modify.findViewById(R.id.tp_end)).getCurrentHour());
        ((CheckBox) modify.findViewById(R.id.cb_enable)).setChecked(false);
        modify.findViewById(R.id.btn_save).performClick();
        await(modify::isFinishing);
        Lock lock = LitePalHelper.findLocks().get(0);
        assertFalse(lock.isEnable());
        assertEquals(805, lock.getStartTime());
        assertEquals(0x1E, lock.getWeekDay());
        assertFalse(lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_state).isSelected());

        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        confirm();
        await(() -> lv.getAdapter().getCount() == 0);

        List<Lock> ten = new ArrayList<>();
        for (int i = 0; i < 10; i++) ten.add(new Lock());
        LitePalHelper.saveLocks(LitePalHelper.getCurWatchId(), ten);
        list.findViewById(R.id.titlebar_right).performClick();
        assertEquals("At most ten class times", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(list));
    }

    @Test
    public void powerSwitchTimesAreSentAndStored() {
        register(WATCH);
        final NewPowerSwitchActivity power = open(NewPowerSwitchActivity.class, null);
        ((CheckBox) power.findViewById(R.id.cb_enable)).setChecked(true);
        setTime(power, R.id.tp_start, 22, 0);
        setTime(power, R.id.tp_end, 6, 50);
        power.findViewById(R.id.btn_save).performClick();
        await(power::isFinishing);
        Watch watch = LitePalHelper.getCurLoginWatch();
        assertTrue(watch.isPowerSwitch());
        assertEquals(2200, watch.getPowerOffTime());
        assertEquals(650, watch.getPowerOnTime());

        // opened again, it shows what is stored
        PowerSwitchActivity again = open(PowerSwitchActivity.class, null);
        assertEquals(6, (int) ((android.widget.TimePicker) again.findViewById(R.id.tp_end)).getCurrentHour());
        assertTrue(((CheckBox) again.findViewById(R.id.cb_enable)).isChecked());
    }

    @Test
    public void watchInfoIsSavedWithItsToast() {
        register(WATCH);
        final WatchInfoSetActivity info = open(WatchInfoSetActivity.class, null);
        ((EditText) info.findViewById(R.id.et_watch_nickname)).setText("Tom");
        ((EditText) info.findViewById(R.id.et_watch_age)).setText("8");
        ((EditText) info.findViewById(R.id.et_watch_height)).setText("");
        ((EditText) info.findViewById(R.id.et_watch_weight)).setText("25");
        info.findViewById(R.id.iv_watch_sex_girl).performClick();
        info.findViewById(R.id.iv_ok).performClick();
        await(info::isFinishing);
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        Watch watch = LitePalHelper.getCurLoginWatch();
        assertEquals("Tom", watch.getNickName());
        assertEquals(2, watch.getGender());
        assertEquals(8, watch.getAge());
        assertEquals(0, watch.getHeight());
        assertEquals(25, watch.getWeight());
        assertEquals(WATCH, watch.getNumber());
    }

    @Test
    public void myNumberIsCheckedThenSentAndStored() {
        register(WATCH);
        final ModifyNumberActivity mine = open(ModifyNumberActivity.class,
                ModifyNumberActivity.openModifyNumberActivity(context, 1));
        EditText number = (EditText) mine.findViewById(R.id.et_number);
        number.setText("0123");
        mine.findViewById(R.id.btn_save).performClick();
        assertEquals("Please enter an 11-digit number", ShadowToast.getTextOfLatestToast());
        assertFalse(mine.isFinishing());

        number.setText("13700000007");
        mine.findViewById(R.id.btn_save).performClick();
        await(mine::isFinishing);
        assertEquals(13700000007L, LitePalHelper.getMobileNumber());
        assertEquals(WATCH, LitePalHelper.getCurLoginWatch().getNumber());
    }
}
