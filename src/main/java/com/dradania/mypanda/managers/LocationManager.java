/*
 * Registers this object for updates from the enabled providers once fine location is granted, and
 * asks for the permission at construction if it is missing. Each fix becomes the current location,
 * is saved to the preferences and is passed to the listeners, with a flag on the first fix.
 * onRequestPermissionsResult starts the updates when the permission is granted, and tells the
 * listeners in either case. One instance is kept per activity.
 */
package com.dradania.mypanda.managers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.dradania.mypanda.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Follows the device's location fixes once the fine-location permission is granted, and tells its
 * listeners. The activity hands the permission answer on through onRequestPermissionsResult.
 */
public class LocationManager implements LocationListener {
    /**
     * Matched in onRequestPermissionsResult; answers with any other code are ignored.
     */
    public static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Each provider reports no more often than every 2000 ms, and not for moves under 5 m.
     */
    private static final long MIN_UPDATE_TIME = 2000;
    private static final float MIN_UPDATE_DISTANCE = 5;

    private static LocationManager mInstance;

    private final AppCompatActivity mActivity;
    private final android.location.LocationManager mSystemLocationManager;
    private final ArrayList<LocationManagerListener> mListeners = new ArrayList<>();
    /**
     * The latest fix, from whichever provider reported last.
     */
    private Location mCurrentLocation;

    public interface LocationManagerListener {
        void onLocationChanged(Location location, boolean firstTime);

        void onPermissionChanged(boolean permissionGranted);
    }

    /**
     * A new activity gets a new manager, so no listener of a closed screen is kept.
     */
    public static LocationManager getInstance(AppCompatActivity activity) {
        if (mInstance == null || mInstance.mActivity != activity) {
            if (mInstance != null) {
                // The old instance stops its updates first, so the system no longer calls into it
                // or its activity.
                mInstance.mSystemLocationManager.removeUpdates(mInstance);
            }
            mInstance = new LocationManager(activity);
        }
        return mInstance;
    }

    private LocationManager(AppCompatActivity activity) {
        mActivity = activity;
        mSystemLocationManager = (android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (hasPermission()) {
            startLocationUpdates();
        } else {
            // The answer arrives later through the activity, which must pass it to
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
        }
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void startLocationUpdates() {
        // Only the providers enabled at this moment are registered, each with the same limits.
        for (String provider : mSystemLocationManager.getProviders(true)) {
            mSystemLocationManager.requestLocationUpdates(provider, MIN_UPDATE_TIME, MIN_UPDATE_DISTANCE, this);
        }
    }

    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        // Only the first result is read, since a single permission is requested; an empty array,
        // which comes back when the request is interrupted, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            startLocationUpdates();
        }
        // Listeners hear both outcomes, so they can react to a refusal as well.
        for (LocationManagerListener listener : mListeners) {
            listener.onPermissionChanged(granted);
        }
    }

    public void addListener(LocationManagerListener listener) {
        // There is no duplicate check: a listener added twice is called twice, and removeListener
        // takes away one of the copies.
        mListeners.add(listener);
    }

    public void removeListener(LocationManagerListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Null until the first fix.
     */
    public Location getCurrentLocation() {
        return mCurrentLocation;
    }

    /**
     * Tells the user why the location can't be used yet, and answers whether it can.
     */
    public boolean checkLocationAvailability() {
        int message;
        if (!hasPermission()) {
            message = R.string.location_permission_missing;
        } else if (mCurrentLocation == null) {
            message = R.string.location_not_available;
        } else {
            return true;
        }
        // The permission is checked before the fix, so a user without the permission is told about
        // that first.
        Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * The country of the current fix, or null when it is not known.
     */
    public String getCountryCode() {
        if (mCurrentLocation == null) {
            return null;
        }
        try {
            // Asks Geocoder for at most one address, which blocks the calling thread. An
            // IOException, such as from an unreachable geocoding service, gives null just like an
            // empty result.
            List<Address> addresses = new Geocoder(mActivity).getFromLocation(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0).getCountryCode();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // firstTime is true for the first fix this instance receives; a new activity gets a new
        // instance, so it is true again there.
        boolean firstTime = mCurrentLocation == null;
        mCurrentLocation = location;
        // Every fix overwrites the last known location stored in the preferences.
        UserPreferencesManager.setLastKnownLocation(mActivity, location.getLatitude(), location.getLongitude());
        for (LocationManagerListener listener : mListeners) {
            listener.onLocationChanged(location, firstTime);
        }
    }

    /**
     * Required by LocationListener; status changes and provider changes are ignored.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
