// Stand-in for the Google Maps Android API (see README).
package com.google.android.gms.maps;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the camera and what is added to the map until it is removed. Camera moves apply at once,
 * animated or not, then tell the camera-change listener.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public static final class UiSettings {
        /**
         * Both settings ignore their argument in this stub, while the Maps API shows or hides the
         * map toolbar and the compass.
         */
        public void setMapToolbarEnabled(boolean enabled) {
        }

        public void setCompassEnabled(boolean enabled) {
        }
    }

    private final MapView mView;
    private final UiSettings mUiSettings = new UiSettings();
    // The markers, lines and shapes on the map, in the order they were added
    private final List<Object> mOverlays = new ArrayList<>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private int mMapType = MAP_TYPE_NORMAL;
    private OnCameraChangeListener mCameraChangeListener;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;
    private Marker mInfoWindowMarker;
    private View mInfoWindow;

    GoogleMap(MapView view) {
        mView = view;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public int getMapType() {
        return mMapType;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update.apply(mCamera);
        if (mCameraChangeListener != null) {
            mCameraChangeListener.onCameraChange(mCamera);
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Marker addMarker(MarkerOptions options) {
        return add(new Marker(this, options));
    }

    public Polyline addPolyline(PolylineOptions options) {
        return add(new Polyline(this, options));
    }

    /**
     * The options are dropped, so the polygon has no shape here, unlike the Maps API, which draws
     * it from them.
     */
    public Polygon addPolygon(PolygonOptions options) {
        return add(new Polygon(this));
    }

    private <T> T add(T overlay) {
        mOverlays.add(overlay);
        return overlay;
    }

    public Projection getProjection() {
        return new Projection(mCamera, mView.getWidth(), mView.getHeight(), mView.getResources().getDisplayMetrics().density);
    }

    // Not in the Maps API: what the stand-in's markers and lines ask of their map, and what is on
    // the map for its drawing and for tests

    public void remove(Object overlay) {
        mOverlays.remove(overlay);
    }

    public List<Marker> getMarkers() {
        return overlays(Marker.class);
    }

    public List<Polyline> getPolylines() {
        return overlays(Polyline.class);
    }

    private <T> List<T> overlays(Class<T> type) {
        List<T> overlays = new ArrayList<>();
        for (Object overlay : mOverlays) {
            if (type.isInstance(overlay)) {
                overlays.add(type.cast(overlay));
            }
        }
        return overlays;
    }

    public Marker getInfoWindowMarker() {
        return mInfoWindowMarker;
    }

    /**
     * Shows the marker's info window over the map, where a tap reaches the click listener; null
     * hides the window shown.
     */
    public void setInfoWindowMarker(final Marker marker) {
        mView.removeView(mInfoWindow);
        mInfoWindow = null;
        mInfoWindowMarker = marker;
        if (marker != null) {
            mInfoWindow = mInfoWindowAdapter.getInfoWindow(marker);
            if (mInfoWindow == null) {
                mInfoWindow = mInfoWindowAdapter.getInfoContents(marker);
            }
            mInfoWindow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mInfoWindowClickListener.onInfoWindowClick(marker);
                }
            });
            mView.addView(mInfoWindow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }
}
