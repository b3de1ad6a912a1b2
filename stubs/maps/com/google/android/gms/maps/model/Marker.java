// Stand-in for the Google Maps Android API (see README).
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap mMap;
    private final MarkerOptions mOptions;
    private LatLng mPosition;
    private String mSnippet;

    public Marker(GoogleMap map, MarkerOptions options) {
        mMap = map;
        mOptions = options;
        mPosition = options.mPosition;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    /**
     * Stores the point only and asks for no redraw, while the Maps API moves the marker shown.
     */
    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
    }

    public void showInfoWindow() {
        mMap.setInfoWindowMarker(this);
    }

    public void hideInfoWindow() {
        if (isInfoWindowShown()) {
            mMap.setInfoWindowMarker(null);
        }
    }

    public boolean isInfoWindowShown() {
        return mMap.getInfoWindowMarker() == this;
    }

    public void remove() {
        hideInfoWindow();
        mMap.remove(this);
    }

    // Not in the Maps API: draws the icon with its anchor on the marker's point of the screen
    public void draw(Canvas canvas, Point point, Resources resources) {
        Bitmap icon = mOptions.mIcon.toBitmap(resources);
        canvas.drawBitmap(icon, point.x - mOptions.mAnchorU * icon.getWidth(), point.y - mOptions.mAnchorV * icon.getHeight(), null);
    }
}
