/*
 * Robolectric tests of the map screen through AppTestCase helpers. They cover the markers for the
 * user and nearby stations, the camera following fixes until a drag, the my-location and compass
 * buttons, the shaking menu buttons, the side menu's map type, and the hidden location button
 * without permission. move builds synthetic multi-finger move events, while markers and text read
 * the map and the info window back. Station markers are picked by the uid in their snippet, and
 * the user's marker by having none.
 */
package com.dradania.mypanda.activities;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dradania.mypanda.AppTestCase;
import com.dradania.mypanda.R;
import com.dradania.mypanda.managers.UserPreferencesManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class MapScreenTest extends AppTestCase {
    @Test
    public void showsYouAndTheStationsNearYouAndCallsOne() {
        RootActivity activity = startRootActivity(true);
        sendLocationFix(48.8566, 2.3522);
        GoogleMap map = mapOf(activity);

        // You and the eight Paris stations get markers; Lagny, 0.36 degrees east, and Lyon none
        assertEquals(9, map.getMarkers().size());
        // The user's marker is the only one without a snippet; the same Marker object is checked
        // again after later fixes.
        Marker user = markers(map, null).get(0);
        assertEquals(new LatLng(48.8566, 2.3522), user.getPosition());

        // A second fix moves both the user's marker and the camera target while the camera is
        // following.
        sendLocationFix(48.86, 2.34);
        assertEquals(new LatLng(48.86, 2.34), user.getPosition());
        assertEquals(new LatLng(48.86, 2.34), map.getCameraPosition().target);

        user.showInfoWindow();
        assertEquals("Latitude: 48.86", text(activity, R.id.map_info_view_latitude));

        // Station 7 has no phone, so its info window has no phone view.
        markers(map, "7").get(0).showInfoWindow();
        assertEquals("Poste de police 10e arrondissement", text(activity, R.id.map_info_view_title));
        assertNull(activity.findViewById(R.id.map_info_view_phone));
        // A station with no phone has nothing to call
        ((View) activity.findViewById(R.id.map_info_view_title).getParent()).performClick();
        // No dialog was shown earlier in this test, so null means the tap opened none.
        assertNull(latestDialog());

        markers(map, "1").get(0).showInfoWindow();
        assertEquals("01 47 03 60 00", text(activity, R.id.map_info_view_phone));
        ((View) activity.findViewById(R.id.map_info_view_title).getParent()).performClick();
        answerYes();
        Intent dial = nextStartedActivity(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01 47 03 60 00", dial.getDataString());

        // Once the screen is closed, its map no longer follows the fixes
        mRootActivityController.pause().stop().destroy();
        sendLocationFix(45.764, 4.8357);
        // The marker keeps the position of the last fix sent before the teardown.
        assertEquals(new LatLng(48.86, 2.34), user.getPosition());
    }

    @Test
    public void dragFreesTheCameraAndTheButtonsLockRotateAndOpenMenus() throws InterruptedException {
        RootActivity activity = startRootActivity(true);
        sendLocationFix(48.8566, 2.3522);
        GoogleMap map = mapOf(activity);
        View mapView = activity.findViewById(R.id.mapView);

        // A one-finger move stops the camera from following, so the next fix leaves the target at
        // the first fix.
        mapView.dispatchTouchEvent(move(1));
        sendLocationFix(48.87, 2.36);
        assertEquals(new LatLng(48.8566, 2.3522), map.getCameraPosition().target);
        // The my-location button brings the camera back to the latest fix.
        click(activity, R.id.map_mylocation_button);
        assertEquals(new LatLng(48.87, 2.36), map.getCameraPosition().target);

        View compass = activity.findViewById(R.id.map_compass_button);
        // At bearing 0 the compass is hidden.
        assertEquals(View.INVISIBLE, compass.getVisibility());
        // The bearing is set to 90 directly on the map, and a two-finger move is dispatched before
        // the compass is checked; the compass turns by minus the bearing, giving -90.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder(map.getCameraPosition()).bearing(90).build()));
        mapView.dispatchTouchEvent(move(2));
        assertEquals(View.VISIBLE, compass.getVisibility());
        assertEquals(-90f, compass.getRotation(), 0f);
        // A click turns the map back to bearing 0 and hides the compass again.
        click(activity, R.id.map_compass_button);
        assertEquals(0f, map.getCameraPosition().bearing, 0f);
        assertEquals(View.INVISIBLE, compass.getVisibility());

        // Both menu buttons shake until each is first used
        assertNotNull(activity.findViewById(R.id.map_panda_button).getAnimation());
        View sideMenuButton = activity.findViewById(R.id.map_side_menu_button);
        assertNotNull(sideMenuButton.getAnimation());
        click(activity, R.id.map_side_menu_button);
        final DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.root_drawer_layout);
        // The drawer slides in frame by frame
        waitFor(() -> {
            // computeScroll is called at each poll to step the drawer's slide.
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        // Opening the drawer stops the side menu button's shake and stores the never-opened flag
        // as false.
        assertNull(sideMenuButton.getAnimation());
        assertFalse(UserPreferencesManager.getIsSideMenuNeverOpened(activity));

        // The side menu's map type is taken at once, and at the next start
        tapItem(activity, R.id.root_side_menu, R.string.side_menu_map_satellite);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        // A second activity started in the same test reads the map type and the flag stored by the
        // first.
        RootActivity next = startRootActivity(true);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, mapOf(next).getMapType());
        assertNull(next.findViewById(R.id.map_side_menu_button).getAnimation());
    }

    @Test
    public void withoutThePermissionTheLocationButtonStaysHidden() {
        RootActivity activity = startRootActivity(false);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.map_mylocation_button).getVisibility());
        // The denial is delivered straight to the activity; the request code is the constant of
        // the app's LocationManager, not of the framework class with the same simple name.
        activity.onRequestPermissionsResult(com.dradania.mypanda.managers.LocationManager.PERMISSION_REQUEST_CODE,
                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.map_mylocation_button).getVisibility());
    }

    private static MotionEvent move(int fingers) {
        // Pointer i has id i and sits at x = 100 + 50 × i, y = 100, so two fingers give (100, 100)
        // and (150, 100).
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 + 50 * i;
            coords[i].y = 100;
        }
        long now = SystemClock.uptimeMillis();
        // Down and event times are both now. Meta and button state are 0, precision is 1 on both
        // axes, and device, edge flags, source and flags are 0.
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * The markers whose snippet is the given station uid, or with no snippet, the user's.
     */
    private static List<Marker> markers(GoogleMap map, String snippet) {
        List<Marker> markers = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            // null matches only markers with no snippet; any other value must equal the snippet
            // exactly.
            if (snippet == null ? marker.getSnippet() == null : snippet.equals(marker.getSnippet())) {
                markers.add(marker);
            }
        }
        return markers;
    }

    private static String text(RootActivity activity, int id) {
        // The view must be a TextView present in the activity's hierarchy.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
