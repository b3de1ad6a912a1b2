/*
 * Shows a Google map with a user position marker, an optional route polyline and police station
 * markers loaded from a local database. Map setup runs asynchronously, and `googleMap` stays null
 * until `onMapReady` sets it, so the drawing and camera methods must wait for that callback. Every
 * camera change calls `updatePoliceMarkers`, which keeps an inner and an outer `GeoBox` around the
 * camera target. It queries the database only when the inner box no longer fits inside the outer
 * one, then shows markers just for stations inside the inner box. Each station marker carries its
 * station uid as its snippet, which the info window adapter and the click handler parse back to
 * find the station. Touch dispatch reports one-finger drags and two-finger rotations to optional
 * listeners.
 */
package com.dradania.mypanda.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dradania.mypanda.R;
import com.dradania.mypanda.managers.UserPreferencesManager;
import com.dradania.mypanda.managers.database.PoliceStationDBManager;
import com.dradania.mypanda.model.PoliceStation;
import com.dradania.mypanda.utils.geo.GeoBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own camera-change and info-window-click listener; both are registered on the map in
 * `onMapReady`, not here.
 */
public class MapView extends com.google.android.gms.maps.MapView implements GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener {

    /**
     * Null until the async map callback runs; methods that dereference it fail if called earlier.
     */
    public GoogleMap googleMap;

    /**
     * Station list from the most recent database query, centred on the camera target at the time
     * of that query; markers are built from it.
     */
    private ArrayList<PoliceStation> mAllPoliceStations;
    /**
     * Created lazily on the first location update; compared with `equals` to tell the user marker
     * apart from station markers.
     */
    private Marker mUserMarker;
    private Polyline mEmergencyPolyline;
    // Marker snippets hold the police station uid used as key here
    private Map<Integer, PoliceStationMapItem> mPoliceStationToMarkers = new HashMap<>();

    /**
     * The inner box is recentred on every update, the outer box only when the list is reloaded;
     * both stay null until the first update at zoom 11 or more.
     */
    private GeoBox mInnerCameraBox;
    private GeoBox mOuterCameraBox;
    /**
     * Drawn by `updateBoxOverlays`, which removes the previous pair before adding new ones.
     */
    private Polygon mInnerBox;
    private Polygon mOuterBox;

    /**
     * Either listener may be null, in which case its callback is skipped.
     */
    private OnRotateListener mRotateListener;
    private OnDragListener mDragListener;

    public interface OnRotateListener {
        void onRotate(float bearing);
    }

    public interface OnDragListener {
        void onDrag(MapView mapView);
    }

    /**
     * Pairs a station with its marker so lookups by uid give both the data for the window and the
     * marker to remove.
     */
    public class PoliceStationMapItem {
        public PoliceStation policeStation;
        public Marker marker;

        public PoliceStationMapItem(PoliceStation _policeStation, Marker _marker) {
            policeStation = _policeStation;
            marker = _marker;
        }
    }

    /**
     * Supplies the whole window from `getInfoWindow`, so the map never falls back to
     * `getInfoContents`.
     */
    public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {


        private LayoutInflater mLayoutInflater;

        MapInfoWindowAdapter(Context context) {
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getInfoWindow(final Marker marker) {
                View view;
                // The user's window shows coordinates, e.g. the latitude label, ": " and the raw
                // double value.
                if (marker.equals(mUserMarker)) {
                    view = mLayoutInflater.inflate(R.layout.view_map_info_window_user, null);

                    final TextView latitudeTV = (TextView) view.findViewById(R.id.map_info_view_latitude);
                    final TextView longitudeTV = (TextView) view.findViewById(R.id.map_info_view_longitude);
                    latitudeTV.setText(getContext().getString(R.string.map_info_view_latitude) + ": " + marker.getPosition().latitude);
                    longitudeTV.setText(getContext().getString(R.string.map_info_view_longitude) + ": " + marker.getPosition().longitude);
                } else {
                    // The snippet is the uid set when the marker was added; the marker must still
                    // be in the map, or `get` returns null.
                    PoliceStation policeStation = mPoliceStationToMarkers.get(Integer.parseInt(marker.getSnippet())).policeStation;
                    // A null phone and an empty phone are treated alike and get the layout without
                    // a phone field.
                    if (policeStation.phone != null && !policeStation.phone.isEmpty()) {
                        view = mLayoutInflater.inflate(R.layout.view_map_info_window, null);
                        final TextView phoneTV = (TextView) view.findViewById(R.id.map_info_view_phone);
                        phoneTV.setText(policeStation.phone);
                    } else {
                        view = mLayoutInflater.inflate(R.layout.view_map_info_window_no_phone, null);
                    }

                    final TextView titleTV = (TextView) view.findViewById(R.id.map_info_view_title);
                    final TextView addressTV = (TextView) view.findViewById(R.id.map_info_view_address);

                    titleTV.setText(policeStation.label);
                    addressTV.setText(policeStation.address);
                }
            return view;
        }

        /**
         * Returning null here is harmless because `getInfoWindow` always returns a view.
         */
        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }

    /**
     * The super constructor only builds the view; map configuration waits for the asynchronous
     * ready callback.
     */
    public MapView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap gMap) {
                googleMap = gMap;
                googleMap.setOnCameraChangeListener(MapView.this);
                googleMap.setMapType(UserPreferencesManager.getMapType(getContext()));
                googleMap.getUiSettings().setMapToolbarEnabled(false);
                googleMap.getUiSettings().setCompassEnabled(false);
                googleMap.setInfoWindowAdapter(new MapInfoWindowAdapter(context));
                googleMap.setOnInfoWindowClickListener(MapView.this);
                // Starts at the last location saved in preferences at zoom 15, above the 11.0
                // cutoff in `updatePoliceMarkers`, so stations can appear at the first view.
                LatLng initialCoords = new LatLng(UserPreferencesManager.getLastKnownLocationLatitude(getContext()),
                        UserPreferencesManager.getLastKnownLocationLongitude(getContext()));

                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(initialCoords, 15));
            }
        });
    }

    /**
     * Only one route is kept: any earlier polyline is removed before the new one, 15 px wide, is
     * added.
     */
    public void drawPath(List<LatLng> path ) {
        clearPath();
        mEmergencyPolyline = googleMap.addPolyline(new PolylineOptions()
                .width(15)
                .addAll(path)
                .color(ContextCompat.getColor(getContext(), R.color.colorBluePANDA)));
    }

    /**
     * Setting the field to null makes a second call a no-op.
     */
    public void clearPath() {
        if (mEmergencyPolyline != null) {
            mEmergencyPolyline.remove();
            mEmergencyPolyline = null;
        }
    }

    /**
     * The marker is added on the first call and moved on later ones; anchor (0.5, 1) puts the
     * bottom centre of the icon on the location.
     */
    public void updateUserMarkerLocation(Location loc) {
        if (mUserMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(new LatLng(loc.getLatitude(), loc.getLongitude()))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_user_marker))
                    .anchor(0.5f, 1);
            mUserMarker = googleMap.addMarker(markerOptions);
        } else {
            mUserMarker.setPosition(new LatLng(loc.getLatitude(), loc.getLongitude()));
        }

        // Re-show the info window so it reflects the new position
        if (mUserMarker.isInfoWindowShown()) {
            mUserMarker.hideInfoWindow();
            mUserMarker.showInfoWindow();
        }
    }

    /**
     * Example: at zoom 10.5 all station markers are cleared, but the boxes and list are kept. At
     * zoom 14 the first time, both boxes are built at the target and stations are queried once.
     * Small pans later only recentre the inner box, with no query until it pokes out of the outer
     * box.
     */
    public void updatePoliceMarkers() {
        CameraPosition cameraPosition = googleMap.getCameraPosition();
        if (cameraPosition.zoom < 11.0f) {
            clearAllPoliceMarkers();
        } else {
            // Both boxes are null only before the first load, since clearing markers never resets
            // them.
            if (mInnerCameraBox == null && mOuterCameraBox == null) {
                mInnerCameraBox = new GeoBox(cameraPosition.target, 2000);
                mOuterCameraBox = new GeoBox(cameraPosition.target, 5000);
                mAllPoliceStations = PoliceStationDBManager.getInstance(getContext()).getNearbyPoliceStations(cameraPosition.target);
            } else {
                mInnerCameraBox.setCenter(cameraPosition.target);
                // Reload stations only once the inner box leaves the outer box
                if (!mInnerCameraBox.insideBox(mOuterCameraBox)) {
                    mOuterCameraBox.setCenter(cameraPosition.target);
                    mAllPoliceStations = PoliceStationDBManager.getInstance(getContext()).getNearbyPoliceStations(cameraPosition.target);
                }
            }
            // Runs on every qualifying camera change, whether or not the list was reloaded.
            applyInnerBoxesFilter();
        }
    }

    /**
     * Filters by the visible screen region instead of the inner box: it adds markers for stations
     * in view and removes those that left it.
     */
    private void applyProjectionFilterMarker() {
        LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;

        for (PoliceStation policeStation : mAllPoliceStations) {
            if (bounds.contains(policeStation.coordinates)) {
                if (!mPoliceStationToMarkers.containsKey(policeStation.uid)) {
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(policeStation.coordinates)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_police))
                            .anchor(0.5f, 1);
                    Marker marker = googleMap.addMarker(markerOptions);
                    marker.setSnippet(String.valueOf(policeStation.uid));
                    mPoliceStationToMarkers.put(policeStation.uid, new PoliceStationMapItem(policeStation, marker));
                }
            } else if (mPoliceStationToMarkers.containsKey(policeStation.uid)) {
                mPoliceStationToMarkers.get(policeStation.uid).marker.remove();
                mPoliceStationToMarkers.remove(policeStation.uid);
            }
        }
    }

    /**
     * Works in two passes: it first collects the markers outside the inner box, then removes them,
     * so the map is not changed while its values are being iterated. Stations already marked and
     * still inside the box keep their markers, even after a reload drops them from the list.
     */
    public void applyInnerBoxesFilter() {
        ArrayList<Marker> policeStationMarkersToRemove = new ArrayList<>();
        for (PoliceStationMapItem mapItem: mPoliceStationToMarkers.values()) {
            if (!mInnerCameraBox.containsLocation(mapItem.marker.getPosition())) {
                policeStationMarkersToRemove.add(mapItem.marker);
            }
        }

        for (Marker markerToRemove : policeStationMarkersToRemove) {
            markerToRemove.remove();
            // The uid is parsed back from the snippet, because only the marker was collected.
            mPoliceStationToMarkers.remove(Integer.parseInt(markerToRemove.getSnippet()));
        }

        for (PoliceStation policeStation : mAllPoliceStations) {
            // The null check stops a second marker being added for a uid that already has one.
            if (mInnerCameraBox.containsLocation(policeStation.coordinates) && mPoliceStationToMarkers.get(policeStation.uid) == null) {
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(policeStation.coordinates)
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_police)))
                        .anchor(0.5f, 1);
                Marker marker = googleMap.addMarker(markerOptions);
                marker.setSnippet(String.valueOf(policeStation.uid));
                mPoliceStationToMarkers.put(policeStation.uid, new PoliceStationMapItem(policeStation, marker));
            }
        }
    }

    /**
     * Only the markers and the map are cleared; the boxes and the station list are kept for the
     * next update.
     */
    public void clearAllPoliceMarkers() {
        for (PoliceStationMapItem mapItem: mPoliceStationToMarkers.values()) {
            mapItem.marker.remove();
        }
        mPoliceStationToMarkers.clear();
    }

    /**
     * Draws the outer box in translucent red and the inner box in translucent dark blue (alpha 100
     * of 255) with black outlines. Both camera boxes must already exist.
     */
    private void updateBoxOverlays() {
        if (mInnerBox != null) {
            mInnerBox.remove();
        }
        if (mOuterBox != null) {
            mOuterBox.remove();
        }

        PolygonOptions outerBoxOptions = new PolygonOptions()
                .add(mOuterCameraBox.getNorthWestCoords(),
                        mOuterCameraBox.getNorthEastCoords(),
                        mOuterCameraBox.getSouthEastCoords(),
                        mOuterCameraBox.getSouthWestCoords())
                .fillColor(Color.argb(100, 255, 0, 0))
                .strokeColor(Color.BLACK)
                .strokeWidth(2f);
        mOuterBox = googleMap.addPolygon(outerBoxOptions);

        PolygonOptions innerBoxOptions = new PolygonOptions()
                .add(mInnerCameraBox.getNorthWestCoords(),
                        mInnerCameraBox.getNorthEastCoords(),
                        mInnerCameraBox.getSouthEastCoords(),
                        mInnerCameraBox.getSouthWestCoords())
                .fillColor(Color.argb(100, 0, 0, 65))
                .strokeColor(Color.BLACK)
                .strokeWidth(2f);
        mInnerBox = googleMap.addPolygon(innerBoxOptions);
    }

    /**
     * Only the target changes; zoom, tilt and bearing are kept.
     */
    public void centerOnLocation(Location loc, boolean animated) {
        LatLng coordinates = new LatLng(loc.getLatitude(), loc.getLongitude());
        if (animated) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(coordinates));
        } else {
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(coordinates));
        }
    }

    /**
     * Keeps the current camera bearing unless `useLocationBearing` is set. In that case it uses
     * the fix's bearing, which `Location` reports as 0 when it has none.
     */
    public void centerOnLocation(Location loc, boolean useLocationBearing, boolean animated, float tilt, float zoom) {
        LatLng coordinates = new LatLng(loc.getLatitude(), loc.getLongitude());

        float bearing = googleMap.getCameraPosition().bearing;
        if (useLocationBearing) {
            bearing = loc.getBearing();
        }

        CameraPosition position = new CameraPosition.Builder().bearing(bearing).target(coordinates).tilt(tilt).zoom(zoom).build();
        if (animated) {
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
        } else {
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
        }
    }

    /**
     * Keeps target, zoom and tilt, and animates only the bearing back to 0.
     */
    public void pointToNorth() {
        CameraPosition pos = CameraPosition.builder(googleMap.getCameraPosition())
                .bearing(0)
                .build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos));
    }

    /**
     * Fires for every camera move, including those started by the `centerOnLocation` methods and
     * `pointToNorth`.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        updatePoliceMarkers();
    }

    /**
     * Taps on the user's window do nothing, and so do taps on a station without a phone. For other
     * stations a confirmation dialog is shown, and "yes" opens the dialer with the number filled
     * in, without placing the call.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        if (marker.equals(mUserMarker)) {
            return;
        }

        final PoliceStation policeStation = mPoliceStationToMarkers.get(Integer.parseInt(marker.getSnippet())).policeStation;
        // A station with no phone shows no number in its window, so there is nothing to call.
        if (policeStation.phone == null || policeStation.phone.isEmpty()) {
            return;
        }

        new AlertDialog.Builder(getContext())
                .setTitle(R.string.call_confirm_title)
                .setMessage(String.format(getContext().getString(R.string.call_confirm_message), policeStation.phone))

                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + policeStation.phone));
                        getContext().startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    public void setOnRotateListener(OnRotateListener listener) {
        mRotateListener = listener;
    }

    public void setOnDragListener(OnDragListener listener) {
        mDragListener = listener;
    }

    /**
     * The listeners only observe the gesture: the event always goes on to the map. Drags are
     * reported even before the map is ready, while a rotation is reported only once `googleMap`
     * exists and its bearing is non-zero. The bearing passed is the camera's value before this
     * event is applied.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getPointerCount() == 1 && ev.getAction() == MotionEvent.ACTION_MOVE && mDragListener != null) {
            mDragListener.onDrag(this);
        }

        if (ev.getPointerCount() == 2 && ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (googleMap != null && googleMap.getCameraPosition().bearing != 0 && mRotateListener != null) {
                mRotateListener.onRotate(googleMap.getCameraPosition().bearing);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

}
