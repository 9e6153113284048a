package com.telvetec.childwatch.view.roundview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The project's rounded avatar view: the public RoundedImageView widget (com.makeramen:roundedimageview),
 * drawn as an oval unless the layout sets corner radii.
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

    public RoundedImageView(Context context) {
        super(context);
        setOval(true);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
