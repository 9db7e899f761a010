/*
 * Animates a map marker from its current position to a target over two seconds. One frame is
 * posted about every 16 ms to the main looper, so every setPosition runs on the main thread
 * whichever thread started the animation.
 */
package dalvitro.com.rides;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MarkerAnimation {
    private static final long DURATION_MS = 2000;

    /**
     * Glides the marker from where it is to finalPosition on the main thread.
     */
    public static void animateMarkerToGB(final Marker marker, final LatLng finalPosition, final LatLngInterpolator latLngInterpolator) {
        final LatLng startPosition = marker.getPosition();
        final Handler handler = new Handler(Looper.getMainLooper());
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                // t is the elapsed time as a fraction of DURATION_MS, capped at 1. At 500 ms t is
                // 0.25, which the accelerate-decelerate curve turns into about 0.146, so the
                // marker starts slowly.
                float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) DURATION_MS);
                marker.setPosition(latLngInterpolator.interpolate(interpolator.getInterpolation(t), startPosition, finalPosition));
                // Stops re-posting once a frame has used t of 1, which is the end of the path.
                if (t < 1f) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }
}
