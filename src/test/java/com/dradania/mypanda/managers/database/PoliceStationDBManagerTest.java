/*
 * Queries the station database around a Paris point and around Lyon. It checks the nearest
 * coordinate, how the country argument filters page IDs and phone numbers, and the edge of the
 * search square.
 */
package com.dradania.mypanda.managers.database;

import com.dradania.mypanda.AppTestCase;
import com.dradania.mypanda.model.PoliceStation;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PoliceStationDBManagerTest extends AppTestCase {
    @Test
    public void theNearestRowsKeepToTheCountryGiven() {
        PoliceStationDBManager database = PoliceStationDBManager.getInstance(mApplication);
        LatLng paris = new LatLng(48.8566, 2.3522);
        assertEquals(new LatLng(48.8492, 2.349), database.getNearestPoliceStationCoordinates(paris));
        // A null or empty country gives the row near Paris, and "BE" selects a Belgian row
        // although the point is in Paris. A country with no rows gives null instead of falling
        // back.
        assertEquals("1001", database.getFacebookPageIDNearFromLocation(paris, null));
        assertEquals("2001", database.getFacebookPageIDNearFromLocation(paris, "BE"));
        assertNull(database.getFacebookPageIDNearFromLocation(paris, "XX"));
        assertEquals("01 53 71 53 71", database.getLocalPhoneNumberFromLocation(paris, ""));
        assertEquals("02 279 79 79", database.getLocalPhoneNumberFromLocation(paris, "BE"));
    }

    @Test
    public void aStationOnTheSquaresEdgeIsLeftOut() {
        PoliceStationDBManager database = PoliceStationDBManager.getInstance(mApplication);
        // Lyon's station lies 0.5 degrees north of the first point, on the edge of its square
        assertEquals(0, database.getNearbyPoliceStations(new LatLng(45.264, 4.8357)).size());
        // Moving the query 0.0001 degrees north leaves the station 0.4999 degrees away, just
        // inside, so the edge check is strict, as in GeoBoxTest.
        PoliceStation lyon = database.getNearbyPoliceStations(new LatLng(45.2641, 4.8357)).get(0);
        assertEquals("Commissariat Lyon 2e arrondissement", lyon.label);
    }
}
