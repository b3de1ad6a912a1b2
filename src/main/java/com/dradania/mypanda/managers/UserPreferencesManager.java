/*
 * Reads and writes the map type, the last known location and three first-use flags in one private
 * SharedPreferences file. Every method is static and opens that file from the given Context on
 * each call, so every Context of the app sees the same values. Setters use apply(), which updates
 * the in-memory values at once and writes the file in the background, so a read right after a set
 * returns the new value. Each getter has a default for a key never written: the normal map type,
 * the coordinates below, and true for each flag.
 */
package com.dradania.mypanda.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.GoogleMap;

/**
 * The user's choices and the app's first-use flags, kept in the shared preferences.
 */
public class UserPreferencesManager {
    /**
     * The key strings are the names the values are stored under; renaming one leaves the stored
     * value unreachable, and its getter falls back to the default.
     */
    private static final String PREFERENCES_NAME = "user_preferences";
    private static final String KEY_MAP_TYPE = "map_type";
    private static final String KEY_LAST_LATITUDE = "last_known_location_latitude";
    private static final String KEY_LAST_LONGITUDE = "last_known_location_longitude";
    private static final String KEY_CONTEXTUAL_MENU_NEVER_OPENED = "contextual_menu_never_opened";
    private static final String KEY_SIDE_MENU_NEVER_OPENED = "side_menu_never_opened";
    private static final String KEY_PRESENTATION_NEVER_SHOWN = "presentation_never_shown";

    // Until a first fix is known, the map starts over Paris
    private static final float DEFAULT_LATITUDE = 48.8566f;
    private static final float DEFAULT_LONGITUDE = 2.3522f;

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static int getMapType(Context context) {
        return getPreferences(context).getInt(KEY_MAP_TYPE, GoogleMap.MAP_TYPE_NORMAL);
    }

    public static void setMapType(Context context, int mapType) {
        getPreferences(context).edit().putInt(KEY_MAP_TYPE, mapType).apply();
    }

    /**
     * Stored as float, so the double given to setLastKnownLocation is narrowed and then widened on
     * read: the result is the nearest float to what was saved, not always the same double.
     */
    public static double getLastKnownLocationLatitude(Context context) {
        return getPreferences(context).getFloat(KEY_LAST_LATITUDE, DEFAULT_LATITUDE);
    }

    public static double getLastKnownLocationLongitude(Context context) {
        return getPreferences(context).getFloat(KEY_LAST_LONGITUDE, DEFAULT_LONGITUDE);
    }

    public static void setLastKnownLocation(Context context, double latitude, double longitude) {
        // Both coordinates go through one editor and one apply(), so a reader never sees a new
        // latitude paired with an old longitude.
        getPreferences(context).edit().putFloat(KEY_LAST_LATITUDE, (float) latitude).putFloat(KEY_LAST_LONGITUDE, (float) longitude).apply();
    }

    /**
     * Flags default to true, so on a fresh install each reads as never opened or never shown until
     * its setter writes false.
     */
    public static boolean getIsContextualMenuNeverOpened(Context context) {
        return getPreferences(context).getBoolean(KEY_CONTEXTUAL_MENU_NEVER_OPENED, true);
    }

    public static void setIsContextualMenuNeverOpened(Context context, boolean neverOpened) {
        getPreferences(context).edit().putBoolean(KEY_CONTEXTUAL_MENU_NEVER_OPENED, neverOpened).apply();
    }

    public static boolean getIsSideMenuNeverOpened(Context context) {
        return getPreferences(context).getBoolean(KEY_SIDE_MENU_NEVER_OPENED, true);
    }

    public static void setIsSideMenuNeverOpened(Context context, boolean neverOpened) {
        getPreferences(context).edit().putBoolean(KEY_SIDE_MENU_NEVER_OPENED, neverOpened).apply();
    }

    public static boolean getIsPresentationNeverShown(Context context) {
        return getPreferences(context).getBoolean(KEY_PRESENTATION_NEVER_SHOWN, true);
    }

    public static void setIsPresentationNeverShown(Context context, boolean neverShown) {
        getPreferences(context).edit().putBoolean(KEY_PRESENTATION_NEVER_SHOWN, neverShown).apply();
    }
}
