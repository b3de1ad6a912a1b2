/*
 * Answers location lookups against an SQLite database bundled as an app asset, using one shared
 * instance whose readable handle is opened once in the constructor and reused by every query.
 * Three lookups return a single value from the row nearest a given point, measured as squared
 * difference in degrees. The fourth lists every station whose scaled-coordinate index columns fall
 * inside a square window around a point, converting each row to a PoliceStation.
 */
package com.dradania.mypanda.managers.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.LatLng;
import com.dradania.mypanda.model.PoliceStation;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

public class PoliceStationDBManager extends SQLiteAssetHelper {
    private static final String DATABASE_NAME = "police_2016.db";
    private static final int DATABASE_VERSION = 2;

    /**
     * Created on the first getInstance call; later calls return it and ignore the context they
     * pass.
     */
    private static PoliceStationDBManager mInstance;
    private final SQLiteDatabase mDatabase;


    public static PoliceStationDBManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PoliceStationDBManager(context);
        }
        return mInstance;
    }


    private PoliceStationDBManager (Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // With SQLiteAssetHelper, an installed copy older than this version is replaced by the
        // asset copy rather than migrated.
        setForcedUpgrade(DATABASE_VERSION);

        // The constructor opens the handle once, so every query method can use mDatabase without
        // opening it again.
        mDatabase = getReadableDatabase();
    }


    /**
     * Returns the pageId of the Facebook row with the smallest squared degree distance, limited to
     * countryCode when it is non-empty; SQLite takes the bare pageId from the row that holds
     * min(), and if no row matches, min() still yields one row with a null pageId, so null is
     * returned.
     */
    public String getFacebookPageIDNearFromLocation(LatLng location, String countryCode) {
        String query;
        String[] args = null;
        if (countryCode != null && !countryCode.isEmpty()) {
            // Squared distance in degrees, not metres: point (1.0, 1.0) against a row at (1.3,
            // 1.4) gives 0.09 + 0.16 = 0.25.
            query = "select min(((" + location.latitude + " - latitude)*(" + location.latitude + " - latitude)) + ((" + location.longitude + " - longitude)*(" + location.longitude + " - longitude))) as ‘min_dist’, pageId from Facebook where country_code=?";
            args = new String[]{countryCode};
        } else {
            query = "select min(((" + location.latitude + " - latitude)*(" + location.latitude + " - latitude)) + ((" + location.longitude + " - longitude)*(" + location.longitude + " - longitude))) as ‘min_dist’, pageId from Facebook";
        }

        Cursor c = mDatabase.rawQuery(query, args);
        c.moveToFirst();

        String pageId = c.getString(c.getColumnIndexOrThrow("pageId"));
        c.close();
        return pageId;
    }


    /**
     * Same nearest-row rule as the Facebook lookup, applied to local_police and returning
     * phone_number.
     */
    public String getLocalPhoneNumberFromLocation(LatLng location, String countryCode) {
        String query;
        String[] args = null;
        if (countryCode != null && !countryCode.isEmpty()) {
            query = "select min(((" + location.latitude + " - latitude)*(" + location.latitude + " - latitude)) + ((" + location.longitude + " - longitude)*(" + location.longitude + " - longitude))) as ‘min_dist’, phone_number from local_police where country_code=?";
            args = new String[]{countryCode};
        } else {
            query = "select min(((" + location.latitude + " - latitude)*(" + location.latitude + " - latitude)) + ((" + location.longitude + " - longitude)*(" + location.longitude + " - longitude))) as ‘min_dist’, phone_number from local_police";
        }

        Cursor c = mDatabase.rawQuery(query, args);
        c.moveToFirst();

        String phoneNumber = c.getString(c.getColumnIndexOrThrow("phone_number"));
        c.close();
        return phoneNumber;
    }


    /**
     * Nearest row of the police table by the same squared degree distance, with no country filter.
     */
    public LatLng getNearestPoliceStationCoordinates(LatLng location) {
        String query = "select min(((" + location.latitude + " - latitude)*(" + location.latitude + " - latitude)) + ((" + location.longitude + " - longitude)*(" + location.longitude + " - longitude))) as ‘min_dist’, latitude, longitude from police";

        Cursor c = mDatabase.rawQuery(query, null);
        c.moveToFirst();

        LatLng nearestPoliceStationCoords = new LatLng(c.getDouble(c.getColumnIndexOrThrow("latitude")), c.getDouble(c.getColumnIndexOrThrow("longitude")));
        c.close();

        return nearestPoliceStationCoords;
    }


    /**
     * Selects by the integer index columns instead of latitude and longitude, so the window is a
     * square in degrees, not a circle.
     */
    public ArrayList<PoliceStation> getNearbyPoliceStations(LatLng coordinates) {
        ArrayList<PoliceStation> policeStations = new ArrayList<>();

        // 5000 scaled units is 0.5 degrees on each side of the centre.
        int radius = 5000;        // index columns hold coordinates scaled by 10000

        int lon = (int)(coordinates.longitude * 10000);
        // The int cast truncates toward zero: latitude 48.85667 becomes 488566, so the window is
        // 483566 to 493566, with both ends excluded.
        int lat = (int)(coordinates.latitude * 10000);

        int lon_idx_min = lon - radius;
        int lon_idx_max = lon + radius;
        int lat_idx_min = lat - radius;
        int lat_idx_max = lat + radius;

        String query = "select * from police where lon_idx > " + lon_idx_min + " and lon_idx < " + lon_idx_max +
                " and lat_idx > " + lat_idx_min + " and lat_idx < " + lat_idx_max;

        Cursor c = mDatabase.rawQuery(query, null);
        try {
            // moveToNext starts before the first row, so an empty result skips the loop and
            // returns an empty list.
            while (c.moveToNext()) {
                PoliceStation policeStation = new PoliceStation();

                policeStation.uid = c.getInt(c.getColumnIndexOrThrow("id"));
                policeStation.label = c.getString(c.getColumnIndexOrThrow("label"));
                policeStation.address = c.getString(c.getColumnIndexOrThrow("address"));
                policeStation.phone = c.getString(c.getColumnIndexOrThrow("phone"));
                policeStation.type = c.getInt(c.getColumnIndexOrThrow("type"));
                policeStation.country = c.getString(c.getColumnIndexOrThrow("country"));
                policeStation.city = c.getString(c.getColumnIndexOrThrow("city"));
                policeStation.cityCode = c.getString(c.getColumnIndexOrThrow("city_code"));
                policeStation.street = c.getString(c.getColumnIndexOrThrow("street"));

                policeStation.coordinates = new LatLng(c.getDouble(c.getColumnIndexOrThrow("latitude")), c.getDouble(c.getColumnIndexOrThrow("longitude")));

                policeStations.add(policeStation);
            }
        } finally {
            // The finally block closes the cursor even if a column lookup throws.
            c.close();
        }

        return policeStations;
    }
}
