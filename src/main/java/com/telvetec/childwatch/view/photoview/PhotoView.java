package com.telvetec.childwatch.view.photoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Zoomable ImageView: the public PhotoView widget (uk.co.senab.photoview 1.2.4 from Maven Central).
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context, AttributeSet attr) {
        super(context, attr);
    }
}
