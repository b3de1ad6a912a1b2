/*
 * Robolectric tests of the menu opened by the map's panda button, driven through AppTestCase
 * helpers. One reports a fire at a fixed location and reads the report back from the server
 * process as JSON. One leaves the server off and expects the connection error with the menu still
 * open. One checks the call-police entry before and after a fix. gridTitles reads titles from the
 * grid's adapter, so the same grid view is checked as its content changes from the main items to
 * the dangers.
 */
package com.dradania.mypanda.activities;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;

import com.dradania.mypanda.AppTestCase;
import com.dradania.mypanda.R;
import com.dradania.mypanda.ServerStandIn;
import com.dradania.mypanda.adapters.ContextualMenuArrayAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ContextualMenuTest extends AppTestCase {
    @Test
    public void reportsADangerAtYourLocation() throws Exception {
        // The server must be running before the report is sent; its dangers endpoint then lists
        // what it received.
        ServerStandIn server = startServerStandIn();
        final RootActivity activity = startRootActivity(true);
        sendLocationFix(48.8566, 2.3522);
        click(activity, R.id.map_panda_button);
        // The danger entry replaces the main items in the same grid view.
        tapItem(activity, R.id.contextual_menu_main_grid_view, R.string.menu_main_danger);
        assertEquals(Arrays.asList("Fire", "Assault", "Accident", "Theft", "Suspicious package", "Harassment"), gridTitles(activity));

        // Back on the danger grid returns to the main grid
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(Arrays.asList("Nearest police station", "Report a danger", "Call the local police"), gridTitles(activity));

        tapItem(activity, R.id.contextual_menu_main_grid_view, R.string.menu_main_danger);
        tapItem(activity, R.id.contextual_menu_main_grid_view, R.string.menu_danger_fire);
        // Confirms the report in the dialog opened by the tap.
        answerYes();
        // The report completes off the main thread, so waitFor polls until the menu's back stack
        // entry is gone.
        waitFor(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertEquals(activity.getString(R.string.report_danger_succeed), latestDialogMessage());
        // The first report held by the server must carry the type code expected for the tap and
        // the exact coordinates of the fix, compared with zero tolerance.
        JSONObject report = new JSONArray(server.get("dangers")).getJSONObject(0);
        assertEquals(3, report.getInt("type"));
        assertEquals(48.8566, report.getDouble("latitude"), 0);
        assertEquals(2.3522, report.getDouble("longitude"), 0);
    }

    @Test
    public void withTheServiceDownTheErrorShowsAndTheMenuStays() throws Exception {
        // No server is started, so the request cannot connect.
        final RootActivity activity = startRootActivity(true);
        sendLocationFix(48.8566, 2.3522);
        click(activity, R.id.map_panda_button);
        tapItem(activity, R.id.contextual_menu_main_grid_view, R.string.menu_main_danger);
        tapItem(activity, R.id.contextual_menu_main_grid_view, R.string.menu_danger_theft);
        answerYes();
        waitFor(() -> activity.getString(R.string.api_connection_failed).equals(latestDialogMessage()));
        // The menu's fragment stays on the back stack after the failure.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void callsTheNearestLocalPoliceOnceYourLocationIsKnown() {
        RootActivity activity = startRootActivity(true);
        click(activity, R.id.map_panda_button);
        tapItem(activity, R.id.contextual_menu_main_grid_view, R.string.menu_main_call);
        // Before any fix, the call entry shows a toast and starts nothing.
        assertEquals(activity.getString(R.string.location_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(nextStartedActivity(activity));

        // A fix at 50.85, 4.35 lets the same tap start a dial intent; ACTION_DIAL opens the dialer
        // without placing a call.
        sendLocationFix(50.85, 4.35);
        tapItem(activity, R.id.contextual_menu_main_grid_view, R.string.menu_main_call);
        Intent dial = nextStartedActivity(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02 279 79 79", dial.getDataString());

        // A tap on the background closes the menu
        click(activity, R.id.contextual_menu_bg_view);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    private static List<String> gridTitles(RootActivity activity) {
        // Reads the adapter rather than the cells, so items that are not laid out still count;
        // each item's title is a string resource id.
        ContextualMenuArrayAdapter adapter = (ContextualMenuArrayAdapter) ((GridView) activity.findViewById(R.id.contextual_menu_main_grid_view)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(activity.getString(adapter.getItem(i).title));
        }
        return titles;
    }
}
