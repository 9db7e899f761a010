/*
 * Saves four yes/no ride preferences to the server and moves on to AppScreen once the server
 * confirms. Each press of the save button reads the user id extra "reidus" from the launching
 * intent and turns each switch into "1" or "0". It sends these in a GET URL keyed by the user
 * value stored in SharedPreferences under "P3545". The reply must be JSON whose "response" object
 * has a "code" of OK, compared ignoring case. Any other code, a parse error or a network error
 * shows the same retry toast and leaves the screen open.
 */
package dalvitro.com.rides;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class Preferencias extends AppCompatActivity {

    public String servidor = "https://www.app-server.example";
    /**
     * Filled from the "reidus" extra on each save press and passed on unchanged to AppScreen. It
     * is not part of the request URL.
     */
    public String userID ="0";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferencias);

        getSupportActionBar().hide();

        Button savePreferencias = (Button) findViewById(R.id.savePreferencias);

        savePreferencias.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = getIntent();
                // getStringExtra returns null when the extra is absent, and that null is what gets
                // forwarded.
                userID = intent.getStringExtra("reidus");

                Boolean isPuerta = ((Switch) findViewById(R.id.sPuerta)).isChecked();
                Boolean isAire = ((Switch) findViewById(R.id.sAire)).isChecked();
                Boolean isAgua = ((Switch) findViewById(R.id.sAgua)).isChecked();
                Boolean isMusica = ((Switch) findViewById(R.id.sMusica)).isChecked();

                // Each switch becomes "1" when checked and "0" otherwise. The URL path uses them
                // in the fixed order puerta, aire, agua, musica.
                String puerta, aire, agua, musica;

                if(isPuerta){
                    puerta = "1";
                }else{
                    puerta = "0";
                }

                if(isAire){
                    aire = "1";
                }else{
                    aire = "0";
                }
                if(isAgua){
                    agua = "1";
                }else{
                    agua = "0";
                }
                if(isMusica){
                    musica = "1";
                }else{
                    musica = "0";
                }

                final SharedPreferences prefs =getSharedPreferences("Preferencias", MODE_PRIVATE);
                // Falls back to "x" when nothing has been stored, and "x" is then sent as the user
                // segment of the URL.
                String usuarioPrefs = prefs.getString("P3545", "x");

                // With stored value 42, door and music on and the other two off, the path ends in
                // /usuarios-preferencias/app-set/42/1/0/0/1.json.
                String url =servidor+"/usuarios-preferencias/app-set/"+usuarioPrefs+"/"+puerta+"/"+aire+"/"+agua+"/"+musica+".json";

                // Request a string response from the provided URL.
                StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    JSONObject respuesta = jsonObject.getJSONObject("response");
                                    String success = respuesta.getString("code");
                                    // Only a code of OK, in any case, moves on. The user id is
                                    // passed along so AppScreen gets the same "reidus" extra this
                                    // screen received.
                                    if(success.equalsIgnoreCase("OK")){
                                        Intent intent = new Intent(Preferencias.this, AppScreen.class);
                                        intent.putExtra("reidus", userID);
                                        startActivity(intent);
                                        finish();
                                    }else{
                                        Toast.makeText(Preferencias.this, "Oops! Hubo algun problema al grabar " +
                                                "tus preferencias por favor intenta de nuevo.", Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    // A body that is not JSON, or that lacks response.code, lands
                                    // here and shows the same message as a non-OK code.
                                    e.printStackTrace();
                                    Toast.makeText(Preferencias.this, "Oops! Hubo algun problema al grabar " +
                                            "tus preferencias por favor intenta de nuevo.", Toast.LENGTH_LONG).show();
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("App","That didn't work!");
                        Toast.makeText(Preferencias.this, "Oops! Hubo algun problema al grabar " +
                                "tus preferencias por favor intenta de nuevo.", Toast.LENGTH_LONG).show();
                    }
                });

                // The request goes through the queue returned by VolleyController.getInstance,
                // using the application context rather than this activity.
                VolleyController.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
            }
        });
    }

    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed(){
    }

}
