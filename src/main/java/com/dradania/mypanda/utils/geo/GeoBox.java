/*
 * Keeps an axis-aligned square in degrees around a centre, with the radius in ten-thousandths of a
 * degree, matching the database's scaled index columns. setCenter derives all four corners and
 * runs on construction and on each later recentring, so the containment checks always use corners
 * built from the current centre and radius.
 */
package com.dradania.mypanda.utils.geo;

import com.google.android.gms.maps.model.LatLng;

public class GeoBox {
    private int mRadius;

    private LatLng mNorthWestCoords;
    private LatLng mNorthEastCoords;
    private LatLng mSouthEastCoords;
    private LatLng mSouthWestCoords;

    private LatLng mCenter;


    public GeoBox(LatLng coordinates, int radius) {
        mRadius = radius;
        setCenter(coordinates);
    }


    /**
     * Bounds are strict, so a point exactly on an edge is outside.
     */
    public boolean containsLocation(LatLng location){
        return location.latitude < mNorthWestCoords.latitude && location.latitude > mSouthWestCoords.latitude &&
                location.longitude > mNorthWestCoords.longitude && location.longitude < mNorthEastCoords.longitude;
    }


    /**
     * Reads only the given box, not this one.
     */
    public boolean pointInsideSquare(LatLng point, GeoBox box) {
        return point.latitude < box.getNorthWestCoords().latitude && point.latitude > box.getSouthWestCoords().latitude &&
                point.longitude > box.getNorthWestCoords().longitude && point.longitude < box.getNorthEastCoords().longitude;
    }


    /**
     * True when all four corners of this box lie strictly inside box.
     */
    public boolean insideBox(GeoBox box) {
        return pointInsideSquare(mNorthEastCoords, box) && pointInsideSquare(mNorthWestCoords, box) &&
                pointInsideSquare(mSouthWestCoords, box) && pointInsideSquare(mSouthEastCoords, box);
    }


    public void setCenter(LatLng center) {
        mCenter = center;

        // Center (10, 20) with radius 5000 gives latitudes 9.5 to 10.5 and longitudes 19.5 to
        // 20.5.
        double lon = center.longitude * 10000;
        double lat = center.latitude * 10000;

        double lon_min = (lon - mRadius) / 10000;
        double lon_max = (lon + mRadius) / 10000;
        double lat_min = (lat - mRadius) / 10000;
        double lat_max = (lat + mRadius) / 10000;

        mNorthWestCoords = new LatLng(lat_max, lon_min);
        mNorthEastCoords =  new LatLng(lat_max, lon_max);
        mSouthEastCoords = new LatLng(lat_min, lon_max);
        mSouthWestCoords = new LatLng(lat_min, lon_min);
    }


    public LatLng getNorthWestCoords() {
        return mNorthWestCoords;
    }


    public LatLng getNorthEastCoords() {
        return mNorthEastCoords;
    }


    public LatLng getSouthEastCoords() {
        return mSouthEastCoords;
    }


    public LatLng getSouthWestCoords() {
        return mSouthWestCoords;
    }
}
