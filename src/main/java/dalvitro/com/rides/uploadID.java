/*
 * Opens an image upload web page for the user id from the "usuarioDetail" extra, in an
 * AdvancedWebView with JavaScript, zoom, plugins and file access enabled.
 */
package dalvitro.com.rides;

import android.os.Bundle;
import android.webkit.WebSettings;

import androidx.appcompat.app.AppCompatActivity;

import im.delight.android.webview.AdvancedWebView;

public class uploadID extends AppCompatActivity {
    public String userID="";
    public AdvancedWebView webDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_id);
        getSupportActionBar().hide();
        userID = getIntent().getStringExtra("usuarioDetail");

        webDetail = (AdvancedWebView) findViewById(R.id.webUploadId);


        WebSettings webSettings = webDetail.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);

        // Turns on the built-in zoom controls; zooming still needs setSupportZoom below.
        webSettings.setBuiltInZoomControls(true);

        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setAllowFileAccess(true);

        // Two fingers zoom
        webSettings.setSupportZoom(true);

        // userID is inserted as a raw path segment, so a missing extra puts the text "null" in the
        // URL.
        webDetail.loadUrl("https://www.servicio.example/app-slides/load-image-v2/"+userID+"/usuario@correo.example/55500000");


    }
}
