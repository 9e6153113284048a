package com.telvetec.childwatch.activity.settings.stealthclass;

/**
 * StealthClassActivity under the name the watch settings grid opens.
 */
public class NewStealthClassActivity extends StealthClassActivity {
}
