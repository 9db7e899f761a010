// Stand-in for Google Play services maps, which no machine here can run: it draws nothing and keeps
// what the app tells it, so the app's code runs and tests can read it.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    public final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
