/*
 * Drives the map screen from a location fix through the routing menu to a walking route, then
 * checks the line drawn, the hand-off to outside navigation and what a back press clears. The
 * route is read from the first polyline on the map. Its first point must be the fix and its last
 * the nearest station's coordinate.
 */
package com.dradania.mypanda.activities;

import android.content.Intent;
import android.view.View;

import com.dradania.mypanda.AppTestCase;
import com.dradania.mypanda.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RouteTest extends AppTestCase {
    @Test
    public void drawsTheRouteToTheNearestStationUntilYouLeaveIt() throws Exception {
        startServerStandIn();
        RootActivity activity = startRootActivity(true);
        sendLocationFix(48.8566, 2.3522);
        click(activity, R.id.map_panda_button);
        tapItem(activity, R.id.contextual_menu_main_grid_view, R.string.menu_main_routing);
        tapItem(activity, R.id.contextual_menu_main_grid_view, R.string.menu_routing_modality_walking);
        final GoogleMap map = mapOf(activity);
        // The route shows up only after the walking choice, so the checks below wait until some
        // polyline is on the map instead of reading it at once.
        waitFor(() -> !map.getPolylines().isEmpty());

        List<LatLng> route = map.getPolylines().get(0).getPoints();
        assertEquals(new LatLng(48.8566, 2.3522), route.get(0));
        // This end point is the coordinate PoliceStationDBManagerTest finds nearest to the same
        // Paris fix, so the route ends at the nearest station.
        assertEquals(new LatLng(48.8492, 2.349), route.get(route.size() - 1));
        assertEquals(60f, map.getCameraPosition().tilt, 0f);
        // Routing leaves no fragment on the back stack and shows the exit-navigation control,
        // which the back press below hides again.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.map_exit_navigation).getVisibility());

        click(activity, R.id.map_google_button);
        Intent navigation = nextStartedActivity(activity);
        // The destination is the route's last point, and mode=w goes with the walking choice made
        // above.
        assertEquals("google.navigation:q=48.8492,2.349&mode=w", navigation.getDataString());

        // While routing, a back press ends the route rather than leaving the screen: the line goes
        // and both route controls become invisible, not gone.
        activity.onBackPressed();
        idle();
        assertTrue(map.getPolylines().isEmpty());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.map_exit_navigation).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.map_google_button).getVisibility());
    }
}
