/*
 * Shows one battery reading in two views found in onCreateView. The text goes to a TextView and
 * the level becomes the ImageView's drawable level. Both views are enabled when online and
 * disabled when offline, so state-aware resources can change their look.
 */
package com.telvetec.childwatch.view.track;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetec.childwatch.R;

/** The watch's battery on the home map: the level icon and the percentage, grey when offline. */
public class ChargeTipFragment extends Fragment {

    private ImageView mLevel;
    private TextView mText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_charge_tip, container, false);
        mLevel = (ImageView) view.findViewById(R.id.iv_battery_level);
        mText = (TextView) view.findViewById(R.id.tv_battery);
        return view;
    }

    public void showOnLineBattery(String text, int level) {
        show(text, level, true);
    }

    public void showOffLineLineBattery(String text, int level) {
        show(text, level, false);
    }

    /**
     * Needs onCreateView to have run first, because both view fields are assigned only there.
     */
    private void show(String text, int level, boolean online) {
        mText.setText(text);
        mText.setEnabled(online);
        // setImageLevel picks among level-based drawables; which range maps to which image is set
        // by the drawable resource.
        mLevel.setImageLevel(level);
        mLevel.setEnabled(online);
    }
}
