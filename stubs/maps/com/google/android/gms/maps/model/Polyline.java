// Stand-in for the Google Maps Android API (see README).
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

public final class Polyline {
    private final GoogleMap mMap;
    private final PolylineOptions mOptions;

    public Polyline(GoogleMap map, PolylineOptions options) {
        mMap = map;
        mOptions = options;
    }

    public List<LatLng> getPoints() {
        return mOptions.mPoints;
    }

    public int getColor() {
        return mOptions.mColor;
    }

    public float getWidth() {
        return mOptions.mWidth;
    }

    public void remove() {
        mMap.remove(this);
    }
}
