/*
 * Fetches a login token for the user id passed in the "userid" extra from a JSON endpoint via
 * Volley, then opens the tickets login page with that token in a WebView. A missing or empty
 * "token" shows a retry toast. Unparseable JSON or a network error shows a connection error toast,
 * and the WebView is then never set up.
 */
package dalvitro.com.rides;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import im.delight.android.webview.AdvancedWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class tickets extends AppCompatActivity {
    /**
     * Base URL shared by the token endpoint and the login page, so both must come from the same
     * server.
     */
    public String servidor = "https://www.servicio.example";
    public String userID = "";
    private volatile WebViewClient mWebViewClient;
    private volatile WebChromeClient mWebChromeClient;
    /**
     * Bound only inside the successful token callback, and stays null on any other path.
     */
    AdvancedWebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tickets);
        getSupportActionBar().hide();
        //recibe id del usuario
        userID = getIntent().getStringExtra("userid");
        //crea URL del json con el token para el login
        String URLTicket = servidor + "/usuarios/get-load-token/"+userID+".json";

        // A missing "userid" extra leaves userID null, and string concatenation turns it into the
        // text "null" in the path, as in /usuarios/get-load-token/null.json. Volley runs both
        // listeners on the main thread, which is why they can touch views and show toasts
        // directly.
        RequestQueue colaPeticiones = Volley.newRequestQueue(this);
        StringRequest tokenRequest = new StringRequest(Request.Method.GET, URLTicket,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject respuesta = new JSONObject(response);
                            Log.d("App","Respuesta EVALUACION: "+respuesta);

                            // The body must parse as a JSON object. A JSON array or plain text
                            // throws JSONException and shows the connection toast even though the
                            // request itself succeeded.
                            if(respuesta.has("token")){
                                //recibe el token de la respuesta del servidor
                                String token = respuesta.getString("token");
                                //recarga la url con el token  para logear al usuario en tickets dentro del webview
                                if(token.length() > 0){
                                    webView = (AdvancedWebView) findViewById(R.id.webTickets);
                                    webView.getSettings().setUseWideViewPort(true);
                                    // Honours the page's viewport meta tag and does not zoom out
                                    // to fit the content width on load.
                                    webView.getSettings().setLoadWithOverviewMode(false);

                                    webView.getSettings().setJavaScriptEnabled(true);
                                    webView.setWebChromeClient(new WebChromeClient());
                                    // The token is appended as a raw path segment, so the server's
                                    // login route alone decides whether the user is logged in.
                                    webView.loadUrl(servidor+"/tickets/login/"+token);
                                }else{
                                    Toast.makeText(tickets.this, "Por favor reintente.", Toast.LENGTH_SHORT).show();
                                }

                            }else{
                                Toast.makeText(tickets.this, "Por favor reintente.", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(tickets.this, "Error en la conexion a internet", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Reached only after the retry policy below is used up, or on an HTTP
                        // error status.
                        Log.d("App", error.toString());
                        Toast.makeText(tickets.this, "Error en la conexion a internet", Toast.LENGTH_LONG).show();



                    }
                }
        );

        // Each attempt waits 10000 ms at first; after a timeout Volley retries up to the default
        // count and grows the timeout by the default backoff multiplier each time.
        tokenRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Nothing is sent until the request is added to the queue, and the callbacks fire later,
        // after onCreate has returned.
        colaPeticiones.add(tokenRequest);

    }

    public void setWebViewClient(WebViewClient webViewClient) {
        mWebViewClient = webViewClient;
    }

    public void setWebChromeClient(WebChromeClient webChromeClient) {
        mWebChromeClient = webChromeClient;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }




}
