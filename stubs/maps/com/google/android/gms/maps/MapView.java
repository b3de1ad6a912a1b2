// Stand-in for the Google Maps Android API (see README).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

/**
 * Draws no tiles: a plain ground with the map's lines and markers, and the info window shown.
 */
public class MapView extends FrameLayout {
    private final GoogleMap mMap = new GoogleMap(this);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(0xFFEDE9DF);
        mLinePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * The callback runs before this returns, while the Maps API delivers the map asynchronously.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(mMap);
    }

    /**
     * Each lifecycle method is empty here, while the Maps API's MapView needs these calls
     * forwarded to run its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Projection projection = mMap.getProjection();
        for (Polyline polyline : mMap.getPolylines()) {
            Path path = new Path();
            for (LatLng point : polyline.getPoints()) {
                Point screenPoint = projection.toScreenLocation(point);
                if (path.isEmpty()) {
                    path.moveTo(screenPoint.x, screenPoint.y);
                } else {
                    path.lineTo(screenPoint.x, screenPoint.y);
                }
            }
            mLinePaint.setColor(polyline.getColor());
            mLinePaint.setStrokeWidth(polyline.getWidth());
            canvas.drawPath(path, mLinePaint);
        }
        for (Marker marker : mMap.getMarkers()) {
            marker.draw(canvas, projection.toScreenLocation(marker.getPosition()), getResources());
        }
    }
}
