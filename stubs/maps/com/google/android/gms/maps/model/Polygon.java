// Stand-in for the Google Maps Android API (see README).
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Polygon {
    private final GoogleMap mMap;

    public Polygon(GoogleMap map) {
        mMap = map;
    }

    public void remove() {
        mMap.remove(this);
    }
}
