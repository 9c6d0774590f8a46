// Stand-in for Google Play services' BitmapDescriptor: the image of a marker, kept as its own bitmap copy or as a drawable resource id.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Play services' BitmapDescriptor exposes neither getter; both are this stub's own.
 */
public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** The copied bitmap, or null for a resource image. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The drawable resource id, or 0 for a bitmap image. */
    public int getResourceId() {
        return resourceId;
    }
}
