package com.telvetec.childwatch.activity.settings;

/**
 * PowerSwitchActivity under the name the watch settings grid opens (D7).
 */
public class NewPowerSwitchActivity extends PowerSwitchActivity {
}
