// Stand-in for Google Play services maps, which no machine here can run: it draws nothing and keeps
// what the app tells it, so the app's code runs and tests can read it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(bounds);
    }
}
