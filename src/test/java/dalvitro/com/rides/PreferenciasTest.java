/*
 * Checks Preferencias against the test server. The switch states are saved for the user named in
 * the reidus extra. Success opens AppScreen, while a failed save keeps the screen and shows an
 * error toast.
 */
package dalvitro.com.rides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PreferenciasTest extends StandInTest {

    /**
     * Stores the user under the P3545 key of the Preferencias shared preferences and also passes
     * it as reidus, then creates and resumes the screen.
     */
    private Preferencias open(String user) {
        RuntimeEnvironment.getApplication().getSharedPreferences("Preferencias", Context.MODE_PRIVATE)
                .edit().putString("P3545", user).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Preferencias.class).putExtra("reidus", user);
        return Robolectric.buildActivity(Preferencias.class, intent).setup().get();
    }

    @Test
    public void savesTheSwitchesAndOpensAppScreen() throws Exception {
        Preferencias activity = open("161");
        ((Switch) activity.findViewById(R.id.sPuerta)).setChecked(true);
        ((Switch) activity.findViewById(R.id.sAgua)).setChecked(true);
        activity.findViewById(R.id.savePreferencias).performClick();

        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("161", next.getStringExtra("reidus"));
        // Only sPuerta and sAgua are on, and the server records them as the first and third of
        // four flags, giving [1,0,1,0].
        assertEquals("[1,0,1,0]", server.data.getJSONObject("usuarios").getJSONObject("161").getJSONArray("preferencias").toString());
    }

    @Test
    public void anUnknownUserGetsTheOopsToastAndBackDoesNothing() throws Exception {
        Preferencias activity = open("999");
        activity.findViewById(R.id.savePreferencias).performClick();
        waitFor(() -> ShadowToast.showedToast("Oops! Hubo algun problema al grabar tus preferencias por favor intenta de nuevo."));

        // After a failed save, back must not finish the screen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }
}
