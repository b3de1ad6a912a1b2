// Stand-in for the Google Maps Android API (see README).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    /**
     * This always reports success (0), even where the Maps API would fail.
     */
    public static int initialize(Context context) {
        return 0;
    }
}
