/*
 * Declares an activity with no behavior beyond AppCompatActivity's own.
 */
package dalvitro.com.rides;

import androidx.appcompat.app.AppCompatActivity;

public class AppScreen extends AppCompatActivity {
}
