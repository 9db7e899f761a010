/*
 * Checks the permisos screen under Robolectric. Each permission group has an icon that shows
 * noicon until granted and yesicon after. Each button asks for its group's permissions under its
 * own request code, and the verify button moves on to MainActivity once every group is granted.
 */
package dalvitro.com.rides;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermisosTest {

    /**
     * Reads which drawable resource the icon was made from, so noicon and yesicon can be compared
     * by id.
     */
    private static int icon(permisos activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensMainActivityOnlyOnceLocationStorageAndCallsAreGranted() {
        permisos activity = Robolectric.buildActivity(permisos.class).setup().get();
        assertEquals(R.drawable.noicon, icon(activity, R.id.iconoUbicacion));
        assertEquals(R.drawable.noicon, icon(activity, R.id.iconoAlmacenamiento));
        assertEquals(R.drawable.noicon, icon(activity, R.id.iconoLlamadas));
        // Nothing is granted at start, so every icon is noicon and the warning toast appears.
        assertTrue(ShadowToast.showedToast("Debe PERMITIR TODOS los permisos para el correcto funcionamiento de la app."));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
        // With all five permissions granted, the verify click must turn the icons to yesicon,
        // start MainActivity and finish the screen.
        activity.findViewById(R.id.btnVerificar).performClick();

        assertEquals(R.drawable.yesicon, icon(activity, R.id.iconoLlamadas));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Clicks the button and polls for up to 5 s for a recorded permission request. It then waits
     * 200 ms more and returns the latest request, or null if none arrived.
     */
    private static ShadowActivity.PermissionsRequest ask(permisos activity, int button) throws InterruptedException {
        activity.findViewById(button).performClick();
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(activity).getLastRequestedPermission() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        return shadowOf(activity).getLastRequestedPermission();
    }

    @Test
    public void aButtonAsksForItsPermissionsAndTheAnswerSetsItsIcon() throws InterruptedException {
        permisos activity = Robolectric.buildActivity(permisos.class).setup().get();
        ShadowActivity.PermissionsRequest request = ask(activity, R.id.btnLlamadas);
        assertEquals(1335, request.requestCode);
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);

        // The result callback is called directly. A grant under code 1335 sets the calls icon to
        // yesicon, and a denial under code 1336 leaves the audio icon at noicon.
        activity.onRequestPermissionsResult(1335, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(R.drawable.yesicon, icon(activity, R.id.iconoLlamadas));
        activity.onRequestPermissionsResult(1336, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(R.drawable.noicon, icon(activity, R.id.iconoAudio));

        // Only one request can be pending, so a button with two permissions asks for both at once.
        request = ask(Robolectric.buildActivity(permisos.class).setup().get(), R.id.btnUbicacion);
        assertEquals(1331, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);
        request = ask(Robolectric.buildActivity(permisos.class).setup().get(), R.id.btnAlmacenamiento);
        assertEquals(1333, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
    }
}
