/*
 * Shows the password recovery web page in an AdvancedWebView with JavaScript enabled, and reloads
 * it each time the activity resumes.
 */
package dalvitro.com.rides;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import im.delight.android.webview.AdvancedWebView;

public class recoverPassword extends AppCompatActivity {
    public String userID="";
    public AdvancedWebView webPass;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover_password);
        getSupportActionBar().hide();
        userID = getIntent().getStringExtra("conductor");

        webPass = (AdvancedWebView) findViewById(R.id.webPassword);

        webPass.getSettings().setJavaScriptEnabled(true);

        webPass.loadUrl("https://www.servicio.example/app-slides/remember-password");

    }
    @Override
    protected void onResume() {
        super.onResume();

        // onResume also follows onCreate, so on first display the page is loaded and then reloaded
        // once.
        webPass.reload();

    }
}
