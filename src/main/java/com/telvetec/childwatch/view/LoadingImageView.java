/*
 * An ImageView that, once startMaskAnim is called, spins its image about its own centre once a
 * second, at constant speed and without end.
 */
package com.telvetec.childwatch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/** A spinner image: turns round and round once started. */
public class LoadingImageView extends ImageView {

    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startMaskAnim() {
        RotateAnimation turn = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        turn.setDuration(1000);
        turn.setRepeatCount(Animation.INFINITE);
        turn.setInterpolator(new LinearInterpolator());
        // Nothing here stops the spin; clearAnimation on the view does. Each call replaces the
        // running animation with a new one starting from 0 degrees.
        startAnimation(turn);
    }
}
