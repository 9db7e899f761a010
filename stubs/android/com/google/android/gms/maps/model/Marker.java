// Stand-in for Google Play services maps, which no machine here can run: it draws nothing and keeps
// what the app tells it, so the app's code runs and tests can read it.
package com.google.android.gms.maps.model;

public final class Marker {
    public final String title;
    public final BitmapDescriptor icon;
    public LatLng position;
    public float rotation;
    public boolean flat;

    public Marker(MarkerOptions options) {
        title = options.title;
        icon = options.icon;
        position = options.position;
        rotation = options.rotation;
        flat = options.flat;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setFlat(boolean flat) {
        this.flat = flat;
    }
}
