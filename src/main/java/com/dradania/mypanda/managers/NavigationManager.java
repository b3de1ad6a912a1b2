package com.dradania.mypanda.managers;

import android.content.Context;

import com.dradania.mypanda.R;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the directions service for the path between two points.
 */
public class NavigationManager {
    private static NavigationManager mInstance;

    private final APIManager mAPIManager;
    private final String mDirectionsServiceURL;

    public enum Modality {
        WALKING, CAR
    }

    public static NavigationManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NavigationManager(context);
        }
        return mInstance;
    }

    private NavigationManager(Context context) {
        mAPIManager = APIManager.getInstance(context);
        mDirectionsServiceURL = context.getString(R.string.directions_service_url);
    }

    /**
     * Answers the route's points, from the first to the last; OnFailed when the request fails or
     * the service finds no route.
     */
    public void getShortestPath(LatLng from, LatLng to, Modality modality, APIManager.Callback<List<LatLng>> callback) {
        // Any modality other than CAR is sent as walking.
        String url = mDirectionsServiceURL + "?origin=" + from.latitude + "," + from.longitude
                + "&destination=" + to.latitude + "," + to.longitude
                + "&mode=" + (modality == Modality.CAR ? "driving" : "walking");
        mAPIManager.request("GET", url, null, new APIManager.ResponseParser<List<LatLng>>() {
            @Override
            public List<LatLng> parse(String response) throws JSONException {
                JSONObject directions = new JSONObject(response);
                String status = directions.getString("status");
                // A status other than OK, such as one for no route found, is thrown as
                // JSONException, so request reports it through OnFailed.
                if (!"OK".equals(status)) {
                    throw new JSONException("Directions status " + status);
                }
                // Only the first route's overview polyline is used.
                return decodePolyline(directions.getJSONArray("routes").getJSONObject(0).getJSONObject("overview_polyline").getString("points"));
            }
        }, callback);
    }

    /**
     * Decodes an encoded polyline: each latitude and longitude is the difference from the previous
     * point in 1e-5 degrees, zigzag-encoded, in 5-bit chunks offset by 63 where 0x20 marks that
     * another chunk follows.
     */
    static List<LatLng> decodePolyline(String encoded) {
        List<LatLng> points = new ArrayList<>();
        int index = 0;
        // Index 0 is the latitude and index 1 the longitude. Both are running sums of deltas
        // across points.
        int[] coordinates = new int[2];
        // An empty string gives an empty list. A string cut inside a value makes charAt throw.
        while (index < encoded.length()) {
            for (int i = 0; i < 2; i++) {
                int result = 0;
                int shift = 0;
                int chunk;
                do {
                    // Each character minus 63 is one chunk; for example, 'A' (65) gives 2.
                    chunk = encoded.charAt(index++) - 63;
                    result |= (chunk & 0x1f) << shift;
                    shift += 5;
                } while (chunk >= 0x20);
                // Zigzag: an even result is positive and an odd one negative. A result of 2 gives
                // +1, and 1 gives ~0 = -1, each in 1e-5 degrees.
                coordinates[i] += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            // A running sum of 4000000 gives 40.0 degrees.
            points.add(new LatLng(coordinates[0] / 1e5, coordinates[1] / 1e5));
        }
        return points;
    }
}
