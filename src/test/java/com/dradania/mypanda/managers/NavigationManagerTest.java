/*
 * Checks that decodePolyline turns a fixed encoded string into its three points, in order,
 * compared with exact LatLng equality.
 */
package com.dradania.mypanda.managers;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class NavigationManagerTest {
    @Test
    public void decodesAnEncodedPolyline() {
        assertEquals(Arrays.asList(new LatLng(38.5, -120.2), new LatLng(40.7, -120.95), new LatLng(43.252, -126.453)),
                NavigationManager.decodePolyline("_p~iF~ps|U_ulLnnqC_mqNvxq`@"));
    }
}
