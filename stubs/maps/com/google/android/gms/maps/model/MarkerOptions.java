// Stand-in for the Google Maps Android API (see README).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng mPosition;
    /**
     * Without icon() this stays null, while the Maps API uses its default marker.
     */
    BitmapDescriptor mIcon;
    float mAnchorU = 0.5f;
    float mAnchorV = 1f;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        mAnchorU = u;
        mAnchorV = v;
        return this;
    }
}
