/*
 * Stand-in for the AMap SDK's BitmapDescriptor: an icon as the factory made it, from a
 * resource id, a bitmap or a default marker's hue. The plain map view draws no icons.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final int resourceId;
    final Bitmap bitmap;
    final float hue;

    BitmapDescriptor(int resourceId, Bitmap bitmap, float hue) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
