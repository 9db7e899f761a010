/*
 * Offers place autocomplete for a destination and returns the chosen place to the activity that
 * started it. Typing more than five characters appends ", Ciudad Juárez", URL-encodes the text and
 * calls downloadResults. downloadResults cancels earlier searches on the screen's single queue and
 * asks the Places autocomplete web service for matches in Mexico near the flat/flon extras. Each
 * reply refills resultadosList and builds a new ResultadosAdapter over it. Tapping a row sets
 * RESULT_OK with that row's "address" and "placeid" and closes the screen.
 */
package dalvitro.com.rides;

import Adapters.ResultadosAdapter;

import Models.ResultadoBusqueda;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class busquedaActivity extends AppCompatActivity{


    private ListView resultadosListView;

    /**
     * Shared by the reply handler and the item click listener. A click looks up its row by
     * position in this same list, so the list must match what the adapter shows.
     */
    private List<ResultadoBusqueda> resultadosList;
    private ResultadosAdapter resultadosListAdapter;
    public GoogleApiClient mGoogleApiClient;

    /**
     * Kept so the next search can cancel this request by its tag.
     */
    private StringRequest stringRequest;
    /**
     * Created on the first search and reused for every later one.
     */
    private RequestQueue queue;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_busqueda);

        resultadosListView = (ListView) findViewById(R.id.resultadosListView);
        resultadosList = new ArrayList<>();
        setTitle("Busqueda de Destinos:");

        final EditText CaracteresBusqueda = (EditText) findViewById(R.id.caracteresBusqueda);
        CaracteresBusqueda.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // A search starts at six characters: "Centro" (6) sends a request, "Centr" (5)
                // does not. Every further edit past that length sends another request.
                if(s.length()>5){
                    try {
                        // The city name is added before encoding, so "Centro" is sent as
                        // Centro%2C+Ciudad+Ju%C3%A1rez.
                        String query = s+", Ciudad Juárez";
                        query = URLEncoder.encode(query, "utf-8");
                        downloadResults(query);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void downloadResults(String query){
        // Empties the shown suggestions before the new request goes out. The adapter is null until
        // the first reply arrives.
        if(resultadosListAdapter!=null){
            resultadosListAdapter.clear();
            resultadosListAdapter.notifyDataSetChanged();
        }

        Double flat = 0.0;
        Double flon = 0.0;

        // Bundle.getDouble returns 0.0 for a missing key, so without the flat/flon extras the
        // search is centred at 0.0,0.0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            flat= extras.getDouble("flat");
            flon= extras.getDouble("flon");
        }

        // One queue for the screen, so the search before this one is cancelled here.
        if(queue==null){
            queue = Volley.newRequestQueue(this);
        }
        // The queue is stopped while pending requests are cancelled and restarted afterwards.
        // Cancelling by tag, then with a filter that accepts every request, drops any search still
        // queued or in flight, so only the newest query's reply is handled.
        queue.stop();

        if(stringRequest!=null){
            queue.cancelAll(stringRequest.getTag());
        }

        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Logs the tag of each request being cancelled. Every request this screen adds
                // carries the tag "autocompletar".
                Log.d("App","request running: "+request.getTag().toString());
                return true;
            }
        });

        queue.start();

        // The query arrives already encoded. Location is sent as latitude,longitude with a 25
        // metre radius, and results are limited to Mexico.
        String url ="https://maps.googleapis.com/maps/api/place/autocomplete/json?" +
                "input="+query+"&components=country:mx&location="+flat+","+flon+"&radius=25" +
                "&key="+Constants.GOOGLEAPIKEYKAWI;

        Log.d("App","RECONOCER:"+url);

        // Request a string response from the provided URL.
        stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("App","Response: "+response);
                        try {
                            JSONObject result = new JSONObject(response);

                            if (result.has("places_count")) {
                                result.getInt("places_count");
                            }

                            // A reply without a predictions array throws JSONException here and is
                            // only logged.
                            JSONArray results = result.getJSONArray("predictions");
                            // Cleared here because each reply builds a new adapter over this same
                            // list, so old predictions must not remain.
                            resultadosList.clear();
                            for (int i = 0; i < results.length(); i++) {
                                JSONObject autocompletarObj = results.getJSONObject(i);

                                ResultadoBusqueda autocompletar = new ResultadoBusqueda(autocompletarObj);
                                resultadosList.add(autocompletar);
                            }

                            resultadosListAdapter = new ResultadosAdapter(busquedaActivity.this, R.layout.resultado_layout, resultadosList);
                            resultadosListView.setAdapter(resultadosListAdapter);

                            // The click listener is attached again on each reply. It reads
                            // resultadosList at click time, so it uses the latest results.
                            resultadosListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                            {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View v, int position, long id)
                                {
                                    // Each row's direccion and placeid fields become the "address"
                                    // and "placeid" extras handed back to the caller.
                                    String dir = resultadosList.get(position).direccion;
                                    String placeid = resultadosList.get(position).placeid;

                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtra("address",dir);
                                    returnIntent.putExtra("placeid",placeid);
                                    setResult(Activity.RESULT_OK,returnIntent);
                                    finish();
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("App","ERROJSON: "+e.toString());
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures are logged and shown as a short toast.
                Log.d("App","error:"+error.getMessage());
                Toast.makeText(busquedaActivity.this, "Error al descargar info",Toast.LENGTH_SHORT).show();
            }
        });

        // The next call's cancelAll(getTag()) matches on this tag.
        stringRequest.setTag("autocompletar");
        queue.add(stringRequest);
    }

}
