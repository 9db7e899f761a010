/*
 * Drives busquedaActivity against the test server in Robolectric. Text is typed into
 * caracteresBusqueda, and the test waits for replies to reach the main looper. It then checks the
 * adapter on resultadosListView, the row text, the result returned on a tap, and how stale or
 * failed replies are handled.
 */
package dalvitro.com.rides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class BusquedaTest extends StandInTest {
    private busquedaActivity activity;
    private ListView list;

    @Before
    public void open() {
        // Opens the activity as a caller would, with the flat and flon coordinate extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), busquedaActivity.class)
                .putExtra("flat", 31.69).putExtra("flon", -106.42);
        activity = Robolectric.buildActivity(busquedaActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.resultadosListView);
    }

    private void type(String text) {
        ((EditText) activity.findViewById(R.id.caracteresBusqueda)).setText(text);
    }

    private String row(int position) {
        // Builds the row afresh with a null convertView, so its text comes straight from the
        // adapter's getView for that item.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    @Test
    public void listsThePlacesTypedAndReturnsTheOneTapped() throws Exception {
        type("Plaza");
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Even after half a second and a drained main looper, the word without a trailing space
        // must not have produced any adapter.
        assertNull(list.getAdapter());

        type("Plaza ");
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        ListAdapter first = list.getAdapter();
        type("Plaza Las");
        // Each reply installs a new adapter, so a changed instance marks the reply for the longer
        // text.
        waitFor(() -> list.getAdapter() != first);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Plaza Las Américas, Av. de las Américas, Ciudad Juárez, Chih., México", row(0));

        // Tapping the row must return RESULT_OK with that row's address and its place id, then
        // finish the activity.
        shadowOf(list).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(row(0), result.getStringExtra("address"));
        assertEquals("pl-plaza-americas", result.getStringExtra("placeid"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noMatchGivesAnEmptyListAndAFailedRequestAToast() throws Exception {
        type("zzzzzz");
        waitFor(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());

        // A reply that is still to be shown when the next search starts is dropped.
        type("Plaza ");
        shadowOf(Looper.getMainLooper()).idle();
        // Polls without idling the looper until a task is queued on it. The reply for the
        // trailing-space text then waits undelivered while the next search starts.
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // With the server down, the request for Catedral fails.
        server.stop();
        type("Catedral");
        waitFor(() -> ShadowToast.showedToast("Error al descargar info"));
        // The list still has zero rows, so the queued two-row reply was never shown.
        assertEquals(0, list.getAdapter().getCount());
    }
}
