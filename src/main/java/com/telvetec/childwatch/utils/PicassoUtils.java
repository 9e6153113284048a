package com.telvetec.childwatch.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.telvetec.childwatch.R;

/**
 * Loads avatars with Picasso. An avatar's URL stays the same when a new one is uploaded, so the
 * caches are bypassed.
 */
public class PicassoUtils {

    /** A null or empty url shows the default avatar. */
    public static void showImage(Context context, String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            Picasso.with(context).cancelRequest(imageView);
            imageView.setImageResource(R.mipmap.default_avatar);
            return;
        }
        Picasso.with(context).load(url)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .placeholder(R.mipmap.default_avatar)
                .error(R.mipmap.default_avatar)
                .into(imageView);
    }
}
