package com.telvetec.childwatch.activity.settings.alarm;

/**
 * AlarmSetActivity under the name the watch settings grid opens.
 */
public class NewAlarmSetActivity extends AlarmSetActivity {
}
