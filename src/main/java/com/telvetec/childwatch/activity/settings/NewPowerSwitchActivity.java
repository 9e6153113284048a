package com.telvetec.childwatch.activity.settings;

/**
 * PowerSwitchActivity under the name the watch settings grid opens.
 */
public class NewPowerSwitchActivity extends PowerSwitchActivity {
}
