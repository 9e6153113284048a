/*
 * Two checkboxes store the chat notification's sound and vibration flags in a private preferences
 * file. A static helper turns the same flags into a NotificationCompat defaults mask. The screen
 * and the helper share the PREFS name, the key strings and the default true, so a key never
 * written counts as on in both places.
 */
package com.telvetec.childwatch.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;

/**
 * The chat notification's sound and vibration switches (both on by default).
 */
public class SoundVibrationActivity extends ScrollerBaseUIActivity {

    private static final String PREFS = "sound_vibration", SOUND = "sound", VIBRATION = "vibration";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle(getString(R.string.sound_vibration));
        backListener();
        View view = mInflater.inflate(R.layout.activity_sound_vibration, null);
        addMainView(view);
        bind((CheckBox) view.findViewById(R.id.cb_sound), SOUND);
        bind((CheckBox) view.findViewById(R.id.cb_vibration), VIBRATION);
    }

    /**
     * Shows the stored value, or true when none was saved. Each toggle is written back at once
     * with apply(), which saves asynchronously, so the screen has no save step.
     */
    private void bind(CheckBox box, final String key) {
        final SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        box.setChecked(prefs.getBoolean(key, true));
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean(key, isChecked).apply();
            }
        });
    }

    /** The notification defaults the switches allow: lights always, sound and vibration if on. */
    public static int getNotificationDefaults(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, MODE_PRIVATE);
        // Example: with sound on and vibration off, this gives DEFAULT_LIGHTS | DEFAULT_SOUND.
        // With both off, only DEFAULT_LIGHTS is left.
        return NotificationCompat.DEFAULT_LIGHTS
                | (prefs.getBoolean(SOUND, true) ? NotificationCompat.DEFAULT_SOUND : 0)
                | (prefs.getBoolean(VIBRATION, true) ? NotificationCompat.DEFAULT_VIBRATE : 0);
    }
}
