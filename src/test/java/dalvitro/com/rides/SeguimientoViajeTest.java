/*
 * Exercises SeguimientoViaje against the test server. Each test opens the screen with a ride id, a
 * driver id and start and destination points, then waits for server replies to reach the main
 * looper. It checks the map markers, the driver details, the screen shown for each ride status,
 * cancelling, retries, and the call, chat and share buttons. Server data is edited between polls,
 * and localizarAuto, revisarStatusDeViaje and getAutoLocation are called directly to force a poll
 * instead of waiting for the timer.
 */
package dalvitro.com.rides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookInitProvider;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimerTask;
import java.util.function.Predicate;

public class SeguimientoViajeTest extends StandInTest {
    /**
     * Kept so a test can take the lifecycle further, as the cancelling test does with destroy.
     */
    private ActivityController<SeguimientoViaje> controller;

    @Before
    public void setUpDevice() {
        // What a device does before the app runs: the Facebook SDK's provider starts it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        Robolectric.setupContentProvider(FacebookInitProvider.class, "dalvitro.com.rides.FacebookInitProvider");
        // The user id 161 stored here is what the chat intent later carries as driverId.
        RuntimeEnvironment.getApplication().getSharedPreferences("Preferencias", Context.MODE_PRIVATE)
                .edit().putString("P3545", "161").commit();
    }

    private SeguimientoViaje open(String solicitud, String conductor) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeguimientoViaje.class)
                .putExtra("conductor", conductor).putExtra("solicitud", solicitud)
                .putExtra("latInicial", 31.69).putExtra("lonInicial", -106.42)
                .putExtra("latDestino", 31.74).putExtra("lonDestino", -106.48)
                .putExtra("placeidDestino", "pl-catedral");
        // setup takes the activity from creation to a resumed, visible state.
        controller = Robolectric.buildActivity(SeguimientoViaje.class, intent).setup();
        return controller.get();
    }

    private static String text(SeguimientoViaje activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitForStatus(SeguimientoViaje activity, String status) throws InterruptedException {
        waitFor(() -> text(activity, R.id.txtStatusViaje).equals(status));
    }

    /**
     * Returns the first started intent that matches wanted, waiting up to the waitFor limit. Each
     * poll drains the started-activity queue and discards intents that don't match. It stops
     * pulling once one matches, so later intents stay queued. The one-element array carries the
     * match out of the lambda, which can only capture effectively final locals.
     */
    private static Intent started(SeguimientoViaje activity, Predicate<Intent> wanted) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null && found[0] == null;
                    next = shadowOf(activity).getNextStartedActivity()) {
                found[0] = wanted.test(next) ? next : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static Predicate<Intent> screen(Class<?> screen) {
        // Implicit intents have no component, so they never match a screen.
        return intent -> intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName());
    }

    private JSONObject ride(String id) throws Exception {
        return server.data.getJSONObject("solicitudes").getJSONObject(id);
    }

    @Test
    public void followsTheDriverAndTheCarOnTheMap() throws Exception {
        SeguimientoViaje activity = open("501", "7");
        GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).map;
        // There are three markers in order: the start at the initial point, the end at the
        // destination, then the car, which lies flat with a 35-pixel-wide icon.
        assertEquals(3, map.markers.size());
        Marker inicio = map.markers.get(0), fin = map.markers.get(1), auto = map.markers.get(2);
        assertEquals("Inicio", inicio.title);
        assertEquals(31.69, inicio.position.latitude, 0);
        assertEquals("Fin", fin.title);
        assertEquals(-106.48, fin.position.longitude, 0);
        assertTrue(auto.flat && auto.icon.bitmap.getWidth() == 35);
        assertTrue(map.style.contains("featureType"));

        // Driver details arrive from the server: name, car, plates and colour, then the photo once
        // it has become a BitmapDrawable.
        waitFor(() -> text(activity, R.id.conductorName).equals("Ana"));
        assertEquals("Versa 2019", text(activity, R.id.txtAuto));
        assertEquals("EXA-123-B", text(activity, R.id.txtPlacas));
        assertEquals("Blanco", text(activity, R.id.txtColor));
        waitFor(() -> ((ImageView) activity.findViewById(R.id.imageUserView)).getDrawable() instanceof BitmapDrawable);

        // The EN CAMINO status shows the call, chat and arrival-time views.
        waitForStatus(activity, "EN CAMINO");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnLlamarConductor).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnChat).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtTiempoLlegada).getVisibility());

        // The car is placed at the driver's server position, 31.72 and -106.46, within 1e-9. The
        // camera's northeast corner sits at the car's latitude.
        waitFor(() -> Math.abs(auto.position.latitude - 31.72) < 1e-9 && Math.abs(auto.position.longitude + 106.46) < 1e-9);
        assertEquals(31.72, map.camera.northeast.latitude, 0);

        // The driver moves south: the next poll turns the car to 180 degrees and glides it there.
        server.data.getJSONObject("conductores").getJSONObject("7").put("latitud", 31.70);
        activity.localizarAuto();
        // Worked case: going from 31.72 to 31.70 at the same longitude is due south, bearing 180.
        // The car first leaves 31.72 while still above 31.70, so the move is gradual. It then
        // settles on 31.70 with a rotation of 180 degrees of either sign.
        waitFor(() -> Math.abs(auto.position.latitude - 31.72) > 1e-9);
        assertTrue(auto.position.latitude > 31.70);
        waitFor(() -> Math.abs(auto.position.latitude - 31.70) < 1e-9);
        assertEquals(180, Math.abs(auto.rotation), 0.01);
    }

    @Test
    public void eachStatusSetsTheScreen() throws Exception {
        // Ride 502 first shows the no-drivers toast, status SOLICITANDO and a hidden call button.
        SeguimientoViaje activity = open("502", "8");
        waitFor(() -> ShadowToast.showedToast("Por el momento no hay conductores disponibles por favor intenta de nuevo."));
        waitForStatus(activity, "SOLICITANDO");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnLlamarConductor).getVisibility());
        // Lets the replies still under way from the opening land before the status changes.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        // Status values map to screens as asserted here. Status 3 shows VIAJE EN CURSO with
        // sharing visible and cancel and logo hidden. Status 6 returns to AppScreen with the
        // driver-cancelled toast. Status 5 returns to AppScreen with the conductor extra, and
        // status 4 opens EvaluacionActivity.
        ride("502").put("status", 3);
        activity.revisarStatusDeViaje();
        waitForStatus(activity, "VIAJE EN CURSO");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vistaCompartir).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnCancelarViaje).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.logo).getVisibility());

        ride("502").put("status", 6);
        activity.revisarStatusDeViaje();
        started(activity, screen(AppScreen.class));
        assertTrue(ShadowToast.showedToast("El Conductor ha CANCELADO EL VIAJE. \n Por favor envia una nueva solicitud."));
        assertTrue(activity.isFinishing());

        ride("502").put("status", 5);
        // Statuses 5 and 4 are read on freshly opened screens, because the earlier one is already
        // finishing.
        assertEquals("8", started(open("502", "8"), screen(AppScreen.class)).getStringExtra("conductor"));

        ride("502").put("status", 4);
        Intent evaluacion = started(open("502", "8"), screen(EvaluacionActivity.class));
        assertEquals("502", evaluacion.getStringExtra("solicitud"));
        // The evaluation screen gets both the ride id and the driver id.
        assertEquals("8", evaluacion.getStringExtra("conductor"));
    }

    @Test
    public void cancellingTheRideOpensAppScreen() throws Exception {
        SeguimientoViaje activity = open("501", "7");
        activity.findViewById(R.id.btnCancelarViaje).performClick();
        // Confirms the cancel dialog with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The AppScreen intent must carry FLAG_ACTIVITY_CLEAR_TOP, and the server must now hold
        // status 5 for the ride.
        Intent appScreen = started(activity, screen(AppScreen.class).and(i -> (i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0));
        assertTrue(appScreen != null && ShadowToast.showedToast("El viaje ha sido CANCELADO."));
        assertEquals(5, ride("501").getInt("status"));

        // Finished, the screen is destroyed: its polling timer is cancelled with it.
        controller.destroy();
        // java.util.Timer throws IllegalStateException from schedule once it is cancelled, which
        // is how the assertion sees that destroy cancelled timer.
        assertThrows(IllegalStateException.class, () -> activity.timer.schedule(new TimerTask() {
            public void run() { }
        }, 0));
    }

    @Test
    public void repliesBeforeTheMapIsReadyLeaveTheCarAlone() throws Exception {
        SeguimientoViaje activity = open("501", "7");
        waitForStatus(activity, "EN CAMINO");
        // No car marker yet, as before onMapReady.
        activity.auto = null;
        ((TextView) activity.findViewById(R.id.txtStatusViaje)).setText("");
        // Clearing the status text makes the next wait prove that a fresh status reply arrived.
        // The car reply from getAutoLocation then runs with auto null, and the test passes only if
        // neither reply throws.
        activity.getAutoLocation();
        activity.revisarStatusDeViaje();
        waitForStatus(activity, "EN CAMINO");
        // Gives any late reply time to land and run before the test ends.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anUnknownRideRetriesAndCannotBeCancelled() throws Exception {
        SeguimientoViaje activity = open("999", "7");
        // An unknown ride id makes the screen toast Reintentando conexion.
        waitFor(() -> ShadowToast.showedToast("Reintentando conexion"));
        Button cancelar = activity.findViewById(R.id.btnCancelarViaje);

        cancelar.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Answering NO only closes the dialog here.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !dialog.isShowing());

        cancelar.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the SI click alone, before the reply can land.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // While the cancel request is in flight, the button is disabled. An error reply re-enables
        // it, restores its CANCELAR VIAJE label and shows the retry toast.
        assertFalse(cancelar.isEnabled());
        waitFor(() -> ShadowToast.showedToast("ERROR intentalo de nuevo."));
        assertTrue(cancelar.isEnabled());
        assertEquals("CANCELAR VIAJE", cancelar.getText().toString());

        // With the server stopped, the request fails outright. That brings a different toast about
        // the connection, and the button is again re-enabled with its label.
        server.stop();
        cancelar.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.showedToast("No hemos podido cancelar el viaje revisa tu conexion a internet."));
        assertTrue(cancelar.isEnabled());
        assertEquals("CANCELAR VIAJE", cancelar.getText().toString());
    }

    @Test
    public void callsChatsAndSharesTheRide() throws Exception {
        SeguimientoViaje activity = open("501", "7");
        waitForStatus(activity, "EN CAMINO");
        waitFor(() -> text(activity, R.id.conductorName).equals("Ana"));

        activity.findViewById(R.id.btnLlamarConductor).performClick();
        // Without CALL_PHONE granted, the first press asks for it. Once it is granted, a second
        // press dials the driver's number with ACTION_CALL.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.btnLlamarConductor).performClick();
        Intent call = started(activity, i -> Intent.ACTION_CALL.equals(i.getAction()));
        assertEquals("tel:6561112233", call.getDataString());

        activity.findViewById(R.id.btnChat).performClick();
        // The chat intent carries rid as ride 501, did as driver 7, driverId as the stored user
        // 161, and dn as the full name, while the screen shows only the first name.
        Intent chat = started(activity, screen(chat.class));
        assertEquals("501", chat.getStringExtra("rid"));
        assertEquals("7", chat.getStringExtra("did"));
        assertEquals("161", chat.getStringExtra("driverId"));
        assertEquals("Ana Ruiz", chat.getStringExtra("dn"));

        activity.findViewById(R.id.ibtnCompartirWs).performClick();
        // The share is an ACTION_SEND aimed at a fixed package, with text holding the ride's
        // tracking link from the server.
        Intent whatsapp = started(activity, i -> Intent.ACTION_SEND.equals(i.getAction()));
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals("Sigue mi viaje: https://www.seguimiento.example/live/lv-501-x9", whatsapp.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.ibtnCompartirFb).performClick();
        // Facebook sharing opens the SDK's FacebookActivity, while the Messenger button reports
        // that app as missing.
        started(activity, screen(FacebookActivity.class));
        activity.findViewById(R.id.ibtnCompartirMs).performClick();
        assertTrue(ShadowToast.showedToast("Fb Messenger NO esta instalado."));

        // From here on, Robolectric refuses intents that no registered activity resolves, as a
        // device without the app would. The same share press must therefore show the not-installed
        // toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.ibtnCompartirWs).performClick();
        assertTrue(ShadowToast.showedToast("Whatsapp NO esta instalado."));
    }
}
