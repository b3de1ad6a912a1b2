/*
 * Checks that GeoBox bounds are strict: a point or a box that touches the edge counts as outside.
 */
package com.dradania.mypanda.utils.geo;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GeoBoxTest {
    @Test
    public void edgesAreOutsideAndOnlyStrictlyInnerBoxesAreInside() {
        GeoBox outer = new GeoBox(new LatLng(10, 20), 5000);
        // A size of 5000 around (10, 20) reaches 0.5 degrees north and east. A point 0.49 off is
        // inside, and a point exactly 0.5 north or east is on the edge and outside.
        assertTrue(outer.containsLocation(new LatLng(10.49, 19.51)));
        assertFalse(outer.containsLocation(new LatLng(10.5, 20)));
        assertFalse(outer.containsLocation(new LatLng(10, 20.5)));

        GeoBox inner = new GeoBox(new LatLng(10, 20), 2000);
        assertTrue(inner.insideBox(outer));
        // An equal box is not inside, so insideBox is strict too.
        assertFalse(new GeoBox(new LatLng(10, 20), 5000).insideBox(outer));
        // Moving the inner box's centre 0.3 degrees north is enough to take it out of the outer
        // box.
        inner.setCenter(new LatLng(10.3, 20));
        assertFalse(inner.insideBox(outer));
    }
}
