package com.telvetec.childwatch.activity.settings.alarm;

/**
 * AlarmSetActivity under the name the watch settings grid opens (D7).
 */
public class NewAlarmSetActivity extends AlarmSetActivity {
}
