/*
 * Robolectric tests that start the tickets, recoverPassword and uploadID activities and check,
 * through shadows, which URL each WebView loaded, its settings, its reload count and any toast.
 * The tickets tests start the activity and then call waitFor, inherited from StandInTest, to poll
 * until the URL or toast appears before asserting.
 */
package dalvitro.com.rides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class WebScreensTest extends StandInTest {

    /**
     * Passes the user id as the userid extra, and setup runs the activity through create, start
     * and resume before it is returned.
     */
    private tickets openTickets(String user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), tickets.class).putExtra("userid", user);
        return Robolectric.buildActivity(tickets.class, intent).setup().get();
    }

    @Test
    public void ticketsLogsTheUserInWithTheServersToken() throws Exception {
        tickets activity = openTickets("161");
        WebView web = activity.findViewById(R.id.webTickets);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("https://www.servicio.example/tickets/login/tk-161-a8f3", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void ticketsWithoutATokenAsksToRetry() throws Exception {
        tickets activity = openTickets("999");
        waitFor(() -> ShadowToast.showedToast("Por favor reintente."));
        // For user 999 the WebView must have no loaded URL at all once the retry toast has shown.
        assertNull(shadowOf((WebView) activity.findViewById(R.id.webTickets)).getLastLoadedUrl());
    }

    @Test
    public void recoverPasswordLoadsThePageAndReloadsOnResume() {
        ActivityController<recoverPassword> controller = Robolectric.buildActivity(recoverPassword.class).setup();
        WebView web = controller.get().webPass;
        assertEquals("https://www.servicio.example/app-slides/remember-password", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // Counting reloads before the pause and resume keeps any reload done during setup out of
        // the check, so only the reload from resume adds one.
        int reloads = shadowOf(web).getReloadInvocations();
        controller.pause().resume();
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void uploadIdLoadsTheUsersLoadImagePageWithItsSettings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), uploadID.class).putExtra("usuarioDetail", "162");
        WebView web = Robolectric.buildActivity(uploadID.class, intent).setup().get().webDetail;
        assertEquals("https://www.servicio.example/app-slides/load-image-v2/162/usuario@correo.example/55500000", shadowOf(web).getLastLoadedUrl());
        WebSettings settings = web.getSettings();
        // All five settings must be on, and because they share one assertion a failure does not
        // say which one was off.
        assertTrue(settings.getJavaScriptEnabled() && settings.getBuiltInZoomControls() && settings.supportZoom()
                && settings.getAllowFileAccess() && settings.getLoadWithOverviewMode());
    }
}
