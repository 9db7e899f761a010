/*
 * Checks PhoneValidation against the test server. Two matching ten-digit numbers open the
 * add-public page through a browser intent. verificarTelefono stores a random code in
 * noconfirmacion and sends it through the server. Entering that code, whether typed or confirmed
 * by button, starts createUserWeb with the phone in the nt extra.
 */
package dalvitro.com.rides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PhoneValidationTest extends StandInTest {
    private PhoneValidation activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(PhoneValidation.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Fills both phone fields, then presses btn_verificar, as a user would.
     */
    private void verify(String phone, String phone2) {
        type(R.id.txtPhone, phone);
        type(R.id.txtPhone2, phone2);
        activity.findViewById(R.id.btn_verificar).performClick();
    }

    @Test
    public void twoEqualNumbersOpenTheAddPublicPage() {
        verify("6561234567", "6561234567");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.app-server.example/usuarios/add-public/6561234567", browser.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void numbersThatDifferOrAreNotTenDigitsAreRefused() {
        // A mismatch and then a nine-digit pair each give their own toast, and neither starts any
        // activity.
        verify("6561234567", "6561234568");
        assertTrue(ShadowToast.showedToast("- No coinciden los numeros ingresados."));
        verify("656123456", "656123456");
        assertTrue(ShadowToast.showedToast("- El telefono debe ser ingresado a 10 DIGITOS."));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sendsAFiveDigitCodeToThePhone() throws Exception {
        type(R.id.txtPhone, "6561234567");
        activity.verificarTelefono();
        String code = String.valueOf(activity.noconfirmacion);
        // The code must lie between 9999 and 18998 inclusive, as asserted here.
        assertTrue(activity.noconfirmacion >= 9999 && activity.noconfirmacion < 18999);
        // The code goes to the phone alone: nothing on screen shows it.
        assertEquals(0, ShadowToast.shownToastCount());

        // The server keeps messages under mensajes, keyed by phone. The first one sent to this
        // phone must end with a colon followed by the code.
        JSONObject sent = server.data.getJSONObject("mensajes");
        waitFor(() -> sent.has("6561234567"));
        assertTrue(sent.getJSONArray("6561234567").getString(0).endsWith(":" + code));
    }

    @Test
    public void typingTheGeneratedCodeOpensCreateUserWithThePhone() {
        type(R.id.txtPhone, "6561234567");
        // Setting the code directly avoids the random draw. Typing the matching text alone, with
        // no button press, must start createUserWeb.
        activity.noconfirmacion = 12345;
        type(R.id.txtConfirmacion, "12345");

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(createUserWeb.class.getName(), next.getComponent().getClassName());
        assertEquals("6561234567", next.getStringExtra("nt"));
        // Opening createUserWeb with that same intent must load the add-public page for the phone.
        createUserWeb page = Robolectric.buildActivity(createUserWeb.class, next).setup().get();
        assertEquals("https://www.app-server.example/usuarios/add-public/6561234567", shadowOf(page.webCreateUser).getLastLoadedUrl());
    }

    @Test
    public void confirmButtonTakesOnlyTheGeneratedCode() {
        type(R.id.txtPhone, "6561234567");
        // Each wrong code toasts Codigo invalido. and starts nothing. Exactly three toasts means
        // no other toast appeared along the way.
        for (String code : new String[]{"11111", "0", "98988780"}) {
            type(R.id.txtConfirmacion, code);
            activity.findViewById(R.id.btn_confirmacion).performClick();
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
        }
        assertEquals(3, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("Codigo invalido."));

        // The text is typed before the code is set, so only the button click can see the match and
        // start the next screen.
        type(R.id.txtConfirmacion, "12345");
        activity.noconfirmacion = 12345;
        activity.findViewById(R.id.btn_confirmacion).performClick();
        assertEquals("6561234567", shadowOf(activity).getNextStartedActivity().getStringExtra("nt"));
    }
}
