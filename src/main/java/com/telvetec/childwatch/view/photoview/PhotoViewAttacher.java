package com.telvetec.childwatch.view.photoview;

import android.widget.ImageView;

/**
 * Pinch zoom, tap and long-press for an ImageView: the public PhotoView widget's attacher
 * (uk.co.senab.photoview 1.2.4 from Maven Central). OnPhotoTapListener is the library's.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }
}
