// Stand-in for the Google Maps Android API (see README).
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private final int mResourceId;
    private final Bitmap mBitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        mResourceId = resourceId;
        mBitmap = bitmap;
    }

    Bitmap toBitmap(Resources resources) {
        return mBitmap != null ? mBitmap : BitmapFactory.decodeResource(resources, mResourceId);
    }
}
