/*
 * Keeps one lazily created Volley request queue per process. Callers hand requests to
 * addToRequestQueue, and Volley runs them on its own threads.
 */
package dalvitro.com.rides;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One request queue for the whole app.
 */
public class VolleyController {
    private static VolleyController instance;
    private final RequestQueue requestQueue;

    private VolleyController(Context context) {
        // The application context keeps the queue from holding on to the first caller's activity.
        // A context passed on any later call is ignored.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized VolleyController getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyController(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
