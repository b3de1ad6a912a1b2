// Stand-in for the Google Maps Android API (see README).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Web Mercator around the camera target at the view's centre, a world 256 * 2^zoom dp wide;
 * bearing and tilt are left out.
 */
public final class Projection {
    private final double mWorldSize;
    private final double mCenterX;
    private final double mCenterY;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height, float density) {
        mWorldSize = 256 * Math.pow(2, camera.zoom) * density;
        mCenterX = x(camera.target);
        mCenterY = y(camera.target);
        mWidth = width;
        mHeight = height;
    }

    private double x(LatLng point) {
        return (point.longitude + 180) / 360 * mWorldSize;
    }

    private double y(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * mWorldSize;
    }

    public Point toScreenLocation(LatLng point) {
        return new Point((int) Math.round(x(point) - mCenterX + mWidth / 2.0), (int) Math.round(y(point) - mCenterY + mHeight / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = (point.x - mWidth / 2.0 + mCenterX) / mWorldSize;
        double y = (point.y - mHeight / 2.0 + mCenterY) / mWorldSize;
        return new LatLng(Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2), x * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, mHeight)), fromScreenLocation(new Point(mWidth, 0))));
    }
}
