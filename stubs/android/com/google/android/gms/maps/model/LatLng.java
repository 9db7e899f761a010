// Stand-in for Google Play services maps, which no machine here can run: it draws nothing and keeps
// what the app tells it, so the app's code runs and tests can read it.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
