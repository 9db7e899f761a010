/*
 * Shows a web page for creating a user. It hides the action bar, enables JavaScript in the
 * AdvancedWebView and loads the add-public page with the nt extra appended to its path.
 */
package dalvitro.com.rides;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import im.delight.android.webview.AdvancedWebView;

public class createUserWeb extends AppCompatActivity {
    public AdvancedWebView webCreateUser;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_user_web);
        getSupportActionBar().hide();

        webCreateUser = (AdvancedWebView) findViewById(R.id.webCreateUser);

        webCreateUser.getSettings().setJavaScriptEnabled(true);

        webCreateUser.loadUrl("https://www.app-server.example/usuarios/add-public/"+getIntent().getStringExtra("nt"));
    }
}
