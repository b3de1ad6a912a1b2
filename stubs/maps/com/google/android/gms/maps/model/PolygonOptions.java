// Stand-in for the Google Maps Android API (see README).
package com.google.android.gms.maps.model;

/**
 * Polygons are kept on the map but not drawn.
 */
public final class PolygonOptions {
    public PolygonOptions add(LatLng... points) {
        return this;
    }

    public PolygonOptions fillColor(int color) {
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        return this;
    }
}
