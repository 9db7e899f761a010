/*
 * Launches the app's launcher activity under Robolectric against the test server and prints its
 * screen. The output is the activity's class name, each visible text view with its text, each
 * visible image with its drawable's resource name, and the latest toast if one was shown.
 */
package dalvitro.com.rides;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as Android would: the manifest's launcher activity is created and resumed, then
 * its screen is printed. Run by the README's start command, not by the tests.
 */
public class Start extends StandInTest {

    @Test
    public void start() throws Exception {
        // The package manager builds the launch intent from the manifest's launcher entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        System.out.println("Screen: " + screen.getSimpleName());
        print(activity.findViewById(android.R.id.content));
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Walks the tree depth first, in child order, and skips an invisible or gone view together
     * with all its children. Buttons and edit texts print as text views, since they are TextView
     * subclasses.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("  " + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            int image = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            // A drawable not made from a resource reports id 0 and prints no name.
            System.out.println("  " + view.getClass().getSimpleName() + " " + (image > 0 ? view.getResources().getResourceEntryName(image) : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
