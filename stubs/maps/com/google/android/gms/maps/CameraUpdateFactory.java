// Stand-in for the Google Maps Android API (see README).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera) {
                return CameraPosition.builder(camera).target(target).zoom(zoom).build();
            }
        };
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return newCameraPosition(null, target);
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return newCameraPosition(position, null);
    }

    private static CameraUpdate newCameraPosition(final CameraPosition position, final LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera) {
                return position != null ? position : CameraPosition.builder(camera).target(target).build();
            }
        };
    }
}
