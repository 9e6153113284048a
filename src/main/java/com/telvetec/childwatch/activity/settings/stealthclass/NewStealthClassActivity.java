package com.telvetec.childwatch.activity.settings.stealthclass;

/**
 * StealthClassActivity under the name the watch settings grid opens (D7).
 */
public class NewStealthClassActivity extends StealthClassActivity {
}
