/*
 * Shows a passenger's ride in progress: a map with start, destination and a moving car marker, the
 * driver's details, and controls that change with the ride status the server reports. onCreate
 * binds the buttons, asks for the map, loads the driver, requests status and starts a Timer.
 * onMapReady later reads the trip coordinates and creates the car marker, and the location and
 * status handlers leave the map alone while that marker is null. Each timer tick requests the car
 * position, and also the status until a final status sets stimerPaused. Statuses 4, 5 and 6 finish
 * the screen and open the next one, and onDestroy stops the timer.
 */
package dalvitro.com.rides;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A FragmentActivity so it can host the SupportMapFragment, and the OnMapReadyCallback that
 * getMapAsync hands the map to.
 */
public class SeguimientoViaje extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs. The camera calls in getAutoLocation and revisarStatusDeViaje are
     * reached only after auto is non-null, and auto is set in that same callback, so mMap is set
     * by then.
     */
    private GoogleMap mMap;
    public String urlXY;
    public String url1XY;
    public StringRequest stringRequestXY;
    public RequestQueue queueXY;
    public TextView txtTiempo;
    /**
     * Car marker, created at (0, 0) in onMapReady and null before that. Every handler that moves
     * it or frames the camera first returns or breaks when it is null.
     */
    public Marker auto;
    /**
     * Trip start and destination, read from the launching Intent in onMapReady. They stay 0.0
     * until the map is ready.
     */
    public Double latInicial = 0.0;
    public Double lonInicial = 0.0;
    public Double latDestino = 0.0;
    public Double lonDestino = 0.0;
    /**
     * Last car fix recorded by getAutoLocation. The timer's polls move only the marker and never
     * update these.
     */
    public Double latAuto = 0.0;
    public Double lonAuto = 0.0;
    public String placeidDestino = "-";
    /**
     * Driver id taken from the Intent extra "conductor". It builds the driver lookup and location
     * URLs and is passed on to the rating and main screens.
     */
    public String conductorPublic = "x";
    /**
     * Ride request id taken from the extra "solicitud". It builds the status and cancel URLs and
     * is sent to the chat as "rid".
     */
    public String solicitudPublic  = "";
    /**
     * Set to true by status 4, 5 or 6. The timer then skips status requests but keeps asking for
     * the car position until onDestroy cancels it.
     */
    public Boolean stimerPaused = false;
    /**
     * Filled from conductor_telefono in each OK status reply and dialled by the call button.
     */
    public String telefonoConductor = "";
    public ImageButton btnLlamarAConductor;
    public ImageButton btnChat;
    /**
     * True only while the status is 2, the same state in which the arrival-time text is visible.
     */
    public boolean consultarTiempo = false;
    /**
     * Full tracking link built from the live_token of each parsed status reply. It is used by the
     * WhatsApp text and by shareContent.
     */
    public String liveToken = "";
    public LinearLayout llCompartir;
    public ImageButton iBtnCompartirFb, iBtnCompartirWs, iBtnCompartirMs;

    /**
     * Driver's full name from the driver lookup, sent to the chat as "dn".
     */
    public String nombreConductor = "";
    /**
     * Driver id as given by the status reply, sent to the chat as "did". It stays "0" until a
     * status reply parses.
     */
    public String conductoridP = "0";
    /**
     * Replaced in onCreate by the stored preference value, or by "x" when the key is absent.
     */
    public String userID = "0";
    /**
     * The Facebook share dialog and the Messenger dialog are both built in onCreate, and both
     * present the same shareContent.
     */
    ShareDialog shareDialog;
    CallbackManager callbackManager;
    ShareLinkContent shareContent;
    MessageDialog messageDialog;
    /**
     * Base of every request URL. Each endpoint adds a path, an id and ".json".
     */
    public String servidor = "https://www.viajes.example";
    /**
     * Polls status and car position from localizarAuto until the screen is destroyed.
     */
    public Timer timer;

    /**
     * Steps run in a set order: views and listeners are bound first, the two ids are read from the
     * Intent before any URL is built, and polling starts last. The first status request is sent
     * here, again when the driver lookup succeeds with a photo, and again on the timer's first
     * tick, which runs at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // userID is read before the chat button can use it.
        SharedPreferences prefer2 = getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
        userID = prefer2.getString("P3545", "x");

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        messageDialog = new MessageDialog(this);

        setContentView(R.layout.activity_seguimiento_viaje);

        llCompartir = (LinearLayout) findViewById(R.id.vistaCompartir);
        // Stays hidden until a status 3 reply shows it. Every other status hides it again.
        llCompartir.setVisibility(View.INVISIBLE);

        iBtnCompartirFb = (ImageButton) findViewById(R.id.ibtnCompartirFb);
        iBtnCompartirWs = (ImageButton) findViewById(R.id.ibtnCompartirWs);
        iBtnCompartirMs = (ImageButton) findViewById(R.id.ibtnCompartirMs);

        iBtnCompartirWs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Pinning the WhatsApp package makes startActivity throw ActivityNotFoundException
                // when WhatsApp is absent. The catch turns that into a toast instead of a crash.
                sendIntent.setPackage("com.whatsapp");
                // liveToken is empty until a status reply parses, so before then the message is
                // only the prefix.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Sigue mi viaje: "+liveToken);
                try {
                    startActivity(sendIntent);
                }catch (ActivityNotFoundException ex){
                    Toast.makeText(SeguimientoViaje.this, "Whatsapp NO esta instalado.",Toast.LENGTH_SHORT).show();
                }
            }
        });

        iBtnCompartirFb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // shareContent is null until a status reply arrives. The share row only appears after
                // one has.
                boolean fbInstalado = shareDialog.canShow(ShareLinkContent.class);
                // canShow reports whether the Facebook dialog can present link content on this
                // device. When it cannot, only a toast appears.
                if (fbInstalado) {
                    shareDialog.show(shareContent);
                }else{
                    Toast.makeText(SeguimientoViaje.this, "No fue posible compartir en Facebook o no esta instalado.",Toast.LENGTH_SHORT).show();
                }

            }
        });

        iBtnCompartirMs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same check as the Facebook button, made against the Messenger dialog.
                boolean msInstalado = messageDialog.canShow(ShareLinkContent.class);
                if (msInstalado) {
                    messageDialog.show(shareContent);
                }else{
                    Toast.makeText(SeguimientoViaje.this, "Fb Messenger NO esta instalado.",Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnChat = (ImageButton)findViewById(R.id.btnChat);
        btnChat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The chat gets the request id, the driver id from the status reply, this user's
                // id under "driverId" and the driver's full name. conductoridP and nombreConductor
                // keep their defaults until their replies arrive.
                Intent i_comentarios = new Intent(SeguimientoViaje.this, chat.class);
                i_comentarios.putExtra("rid", solicitudPublic);
                i_comentarios.putExtra("did", conductoridP);
                i_comentarios.putExtra("driverId", userID);
                i_comentarios.putExtra("dn", nombreConductor);
                startActivity(i_comentarios);
            }

        });

        btnLlamarAConductor = (ImageButton)findViewById(R.id.btnLlamarConductor);
        btnLlamarAConductor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL needs the CALL_PHONE runtime permission. Without it, a tap only
                // requests the permission under code 1331. This class does not handle the
                // permission result, so the call starts only on a tap made while the permission is
                // held.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + telefonoConductor));
                if (ActivityCompat.checkSelfPermission(SeguimientoViaje.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(SeguimientoViaje.this, new String[]{Manifest.permission.CALL_PHONE}, 1331);
                }else {
                    startActivity(callIntent);
                }
            }
        });

        // Visible only while the status is 2.
        txtTiempo = (TextView)findViewById(R.id.txtTiempoLlegada);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // getMapAsync returns at once and onMapReady runs later, so the requests below start while
        // mMap and auto are still null.
        mapFragment.getMapAsync(this);

        Intent intent1 = getIntent();
        // Both ids must be read before any URL below is built. A missing extra is null and is
        // joined into the URL as the text "null".
        conductorPublic = intent1.getStringExtra("conductor");
        solicitudPublic = intent1.getStringExtra("solicitud");
        // First status request. The timer's tick at delay 0 sends another one soon after.
        revisarStatusDeViaje();

        Button btnCancelar=(Button)findViewById(R.id.btnCancelarViaje);
        btnCancelar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // The confirmation dialog comes first, and the server is contacted only on "SI".
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SeguimientoViaje.this);
                // set title
                alertDialogBuilder.setTitle("CANCELAR VIAJE");
                alertDialogBuilder.setMessage("Si tu cancelación es después de 4 minutos esta generará un cargo de 22 pesos. Recuerda que cualquier situación puedes comunicarte con nosotros desde el MENU PRINCIPAL en la opción de SOPORTE o directamente en www.seguimiento.example.\nDeseas CANCELAR tu viaje? ");
                // set dialog buttons
                alertDialogBuilder
                        .setPositiveButton("SI",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.dismiss();

                                // Disabled while the request is in flight so a second tap cannot
                                // send another cancel. It is enabled again on a non-OK code, an
                                // unparsable reply or a failed request.
                                btnCancelar.setEnabled(false);
                                btnCancelar.setText("Cancelando el viaje...");

                                // The cancel is a GET to this request's cancel endpoint. The reply
                                // must hold response.code.
                                String urlSolicitudAlServer1=servidor+"/usuarios-solicitudes/app-cancela-usuario/"+solicitudPublic+".json";
                                StringRequest cancelRequest = new StringRequest(Request.Method.GET, urlSolicitudAlServer1,
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {

                                                try {
                                                    JSONObject obj = new JSONObject(response);
                                                    JSONObject jObj = obj.getJSONObject("response");
                                                    String codeResponse=jObj.getString("code");

                                                    // Any letter case of "OK" counts as success. Any
                                                    // other code leaves the ride running and lets the
                                                    // user try again.
                                                    if(codeResponse.equalsIgnoreCase("OK")) {
                                                        // CLEAR_TOP brings back an AppScreen already in the
                                                        // task and drops the activities above it, instead of
                                                        // stacking a new copy.
                                                        Intent intent = new Intent(getApplicationContext(), AppScreen.class);
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        startActivity(intent);
                                                        finish();
                                                        Toast.makeText(SeguimientoViaje.this, "El viaje ha sido CANCELADO.", Toast.LENGTH_SHORT).show();
                                                    }else{
                                                        Toast.makeText(SeguimientoViaje.this, "ERROR intentalo de nuevo.", Toast.LENGTH_LONG).show();
                                                        btnCancelar.setEnabled(true);
                                                        btnCancelar.setText("CANCELAR VIAJE");
                                                    }

                                                } catch (JSONException  e) {
                                                    // A reply that is not the expected JSON lands here.
                                                    // The button is enabled again so the user can retry.
                                                    e.printStackTrace();
                                                    Toast.makeText(SeguimientoViaje.this, "No hemos podido cancelar el viaje revisa tu conexion a internet.", Toast.LENGTH_LONG).show();
                                                    btnCancelar.setEnabled(true);
                                                }


                                            }
                                        },
                                        new Response.ErrorListener()
                                        {
                                            @Override
                                            public void onErrorResponse( VolleyError error )
                                            {
                                                // A timeout or HTTP failure after all retries lands
                                                // here. The button is restored to its original text.
                                                Toast.makeText(SeguimientoViaje.this, "No hemos podido cancelar el viaje revisa tu conexion a internet.", Toast.LENGTH_LONG).show();
                                                btnCancelar.setEnabled(true);
                                                btnCancelar.setText("CANCELAR VIAJE");
                                            }
                                        });
                                // 10 s timeout per attempt, with Volley's default retry count and
                                // backoff multiplier. The status and location requests use the
                                // same policy, while the driver lookup allows 30 s.
                                cancelRequest.setRetryPolicy(new DefaultRetryPolicy(10*1000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                // Sent through the app-wide VolleyController queue rather than a
                                // queue made for this screen.
                                VolleyController.getInstance(getApplicationContext()).addToRequestQueue(cancelRequest);




                            }
                        })
                        .setNegativeButton("NO",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.dismiss();
                            }
                        });
                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();

            }
        });


        //INFORMACION DESCRIPTIVA DEL CONDUCTOR EN VEHICULO
        String urlConductor=servidor+"/conductores/app-get/"+conductorPublic+".json";
        // The driver lookup, like polling, goes through the VolleyController queue.
        StringRequest conductorRequest = new StringRequest(Request.Method.GET, urlConductor,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                        try {
                            // Expects response.vehiculo with color, matricula, marca, modelo and
                            // linea, and response.conductor with foto and nombre. A missing key
                            // throws JSONException, which is only printed, so the driver views
                            // keep their layout text.
                            JSONObject object = new JSONObject(response);
                            JSONObject object2 =  object.getJSONObject("response");
                            JSONObject object3 =  object2.getJSONObject("vehiculo");
                            String color=object3.getString("color");
                            String matricula=object3.getString("matricula");
                            String marca=object3.getString("marca");
                            String modelo=object3.getString("modelo");
                            String linea=object3.getString("linea");

                            JSONObject object4 =  object2.getJSONObject("conductor");
                            String userPic=object4.getString("foto");
                            String fullName=object4.getString("nombre");
                            nombreConductor= object4.getString("nombre");

                            // Only the first word of the name is shown: a name "A B C" shows "A",
                            // and a name without spaces is shown whole.
                            String[] parts = fullName.split(" ");
                            String partOfText = parts[0];

                            // An empty photo field is treated as no driver assigned. Nothing is
                            // filled in and a no-drivers toast appears.
                            if(!userPic.equalsIgnoreCase("")) {

                                userPic=userPic.replaceAll("\\\\","");

                                CircleImageView imageView = (CircleImageView) findViewById(R.id.imageUserView);

                                //Glide
                                Glide.with(SeguimientoViaje.this).load(userPic).into(imageView);
                                ((TextView)findViewById(R.id.conductorName)).setText(partOfText);
                                ((TextView)findViewById(R.id.txtAuto)).setText(linea+" "+modelo);

                                ((TextView)findViewById(R.id.txtPlacas)).setText(matricula);
                                ((TextView)findViewById(R.id.txtColor)).setText(color);

                                // A successful lookup asks for status again, so the screen updates
                                // without waiting for the next tick.
                                revisarStatusDeViaje();
                            }else{
                                Toast.makeText(SeguimientoViaje.this, "Por el momento no hay conductores disponibles por favor intenta de nuevo.",Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    // Lookup failures are ignored, and the driver views and nombreConductor stay
                    // empty.
                    @Override
                    public void onErrorResponse( VolleyError error ){ }
                });
        // The lookup allows 30 s per attempt, three times the other requests.
        conductorRequest.setRetryPolicy(new DefaultRetryPolicy(30*1000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyController.getInstance(getApplicationContext()).addToRequestQueue(conductorRequest);

        // If this reply arrives before onMapReady, it finds auto null and returns. latAuto and
        // lonAuto then stay 0.0, and the timer's polls place the car.
        getAutoLocation();

        String urlRuta = makeURL(latInicial, lonInicial, latAuto, lonAuto);

        boolean dibujarRuta = false;
        if(dibujarRuta){
            RequestQueue queue = Volley.newRequestQueue(this);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, urlRuta,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            drawPath(response);
                            android.util.Log.d("App","DIBUJO MAPA DE GOOGLEMAPS!!!!");
                        }
                    }, new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error) {
                    android.util.Log.d("App","That didn't work!");
                }
            }
            );

            queue.add(stringRequest);
        }
        // Polling starts last, once both ids are known. Its first tick runs immediately and then
        // every 10 s.
        localizarAuto();
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * This is where we can add markers or lines, add listeners or move the camera.
     * If Google Play services is not installed on the device, the user will be prompted to install
     * it inside the SupportMapFragment. This method will only be triggered once the user has
     * installed Google Play services and returned to the app.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setBuildingsEnabled(false);
        // The coordinates are read here, not in onCreate, so they are 0.0 until the map is ready.
        // A missing extra gives 0.0, and a missing placeidDestino gives null.
        Intent intent = getIntent();
        latInicial = intent.getDoubleExtra("latInicial",0.0);
        lonInicial = intent.getDoubleExtra("lonInicial",0.0);
        latDestino = intent.getDoubleExtra("latDestino",0.0);
        lonDestino = intent.getDoubleExtra("lonDestino",0.0);
        placeidDestino = intent.getStringExtra("placeidDestino");

        //DIBUJAR MARCADORED INICIO Y FIN :::
        LatLng posInicio = new LatLng(latInicial, lonInicial);
        LatLng posDestino = new LatLng(latDestino, lonDestino);
        Bitmap bitmapMarker = BitmapFactory.decodeResource(getResources(), R.drawable.inicio);
        Bitmap bitmapMarker2 = BitmapFactory.decodeResource(getResources(), R.drawable.fin);

        // The start and destination markers are added once and never moved.
        mMap.addMarker(new MarkerOptions().position(posInicio).title("Inicio").icon(BitmapDescriptorFactory.fromBitmap(bitmapMarker)));
        mMap.addMarker(new MarkerOptions().position(posDestino).title("Fin").icon(BitmapDescriptorFactory.fromBitmap(bitmapMarker2)));

        //AUTITO DEVOLVER A PARTE!
        Bitmap iconoAuto=BitmapFactory.decodeResource(this.getResources(),R.drawable.cariconkawi);
        // The car icon is scaled to 35 by 80 px. The centre anchor and flat(true) make it lie on
        // the map and turn about its middle when setRotation is called.
        Bitmap iconoAutoEscalado = Bitmap.createScaledBitmap(iconoAuto, 35, 80, false);
        // The car starts at (0, 0). Status handling treats a zero latitude or longitude as not yet
        // located, and the first bearing on the timer path is measured from this point.
        LatLng posAuto = new LatLng(0, 0);

        auto = mMap.addMarker(new MarkerOptions().position(posAuto).rotation(0).flat(true).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(iconoAutoEscalado)));

        /**********CENTAR LA CAMARA ************/
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(latInicial, lonInicial));
        builder.include(new LatLng(latDestino, lonDestino));
        // The first view contains only the start and destination, because the car has no fix yet.
        LatLngBounds bounds = builder.build();

        //FUNCION QUE TOMA EL TAMAÑO DE PANTALLA DEL DISPOSITIVO
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // Fits those two points into a box the size of the whole display, with 150 px of padding
        // on each side.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, 150);
        mMap.moveCamera(cu);

        // A missing style resource or a style that fails to parse is only logged, and the map
        // keeps its default look.
        try {
            // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.
            boolean success = mMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            this, R.raw.style_json));

            if (!success) {
                android.util.Log.e("App", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            android.util.Log.e("App", "Can't find style. Error: ", e);
        }

    }

    public void drawPathConductor (String respuesta) { }

    /**
     * Polls ride status and car position every 10 s until the screen is destroyed. The car and the
     * camera are left alone until onMapReady has run.
     */
    public void localizarAuto() {
        // localizarAuto is called only from onCreate, so there is a single Timer for onDestroy to
        // cancel.
        timer = new Timer();
        // The TimerTask runs on the Timer's own thread, not the UI thread. Each run only builds
        // requests and queues them; the replies do the screen work.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // THIS CODE WILL RUN BY THE TIME SET
                if(stimerPaused == false){
                    revisarStatusDeViaje();
                }

                // The same endpoint as getAutoLocation, but the reply is handled differently
                // below.
                String urlUbicacionTaxi=servidor+"/socios-vehiculos/app-get-location/"+conductorPublic+".json";
                StringRequest ubicacionRequest = new StringRequest(Request.Method.GET, urlUbicacionTaxi,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response)
                            {
                                try {
                                    JSONObject object = new JSONObject(response);
                                    JSONObject object2 =  object.getJSONObject("response");
                                    String code=object2.getString("code");

                                    // latitud, longitud and direccion are read before code is
                                    // checked. If any is missing, JSONException is thrown and only
                                    // printed, whatever the code is.
                                    Double lat=object2.getDouble("latitud");
                                    Double lng=object2.getDouble("longitud");
                                    Double direccion=object2.getDouble("direccion");


                                    if(code.equalsIgnoreCase("OK")) {
                                        // Before onMapReady there is no car marker; the next tick tries again.
                                        if(auto == null){
                                            return;
                                        }
                                        //DIRECCION DEL AUTO
                                        float angleDeg = (float)CalcularBearing(auto.getPosition().latitude, auto.getPosition().longitude, lat, lng).doubleValue();
                                        auto.setFlat(true);
                                        LatLng newPos = new LatLng(lat, lng);

                                        // The icon is turned before the move is handed off, so it
                                        // faces the new fix while travelling.
                                        auto.setRotation(angleDeg);

                                        // Passes the marker, the target and a spherical
                                        // LatLngInterpolator to MarkerAnimation.animateMarkerToGB.
                                        // Unlike getAutoLocation, this path updates neither
                                        // latAuto and lonAuto nor the camera.
                                        LatLngInterpolator latLngInterpolator = new LatLngInterpolator.Spherical();
                                        MarkerAnimation.animateMarkerToGB(auto, newPos, latLngInterpolator);

                                    }else{
                                        // A non-OK code shows this toast on every tick until the
                                        // server answers OK.
                                        Toast.makeText(SeguimientoViaje.this, "Reintentando conexion",Toast.LENGTH_LONG).show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        },
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse( VolleyError error )
                            {
                                // Failures are only logged, and the next tick sends a fresh
                                // request.
                                Log.d("App",error.toString());
                            }
                        });
                ubicacionRequest.setRetryPolicy(new DefaultRetryPolicy(10*1000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                VolleyController.getInstance(getApplicationContext()).addToRequestQueue(ubicacionRequest);

            }

        }, 0, 10000);//10000 milliseconds = 10 seconds


    }

    public void drawPath (String respuesta) { }

    public String makeURL (double sourcelat, double sourcelog, double destlat, double destlog) {
        StringBuilder urlString = new StringBuilder();

        return urlString.toString();
    }

    /**
     * A single location request. It jumps the marker with setPosition, takes the rotation straight
     * from direccion instead of computing a bearing, records latAuto and lonAuto, and frames the
     * car together with the start point.
     */
    public void getAutoLocation(){
        //UBICACION DEL VEHICULO
        String urlUbicacionTaxi=servidor+"/socios-vehiculos/app-get-location/"+conductorPublic+".json";
        StringRequest ubicacionRequest = new StringRequest(Request.Method.GET, urlUbicacionTaxi,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                        try {
                            JSONObject object = new JSONObject(response);
                            JSONObject object2 =  object.getJSONObject("response");
                            String code=object2.getString("code");

                            Double lat=object2.getDouble("latitud");
                            Double lng=object2.getDouble("longitud");
                            Double direccion=object2.getDouble("direccion");

                            if(code.equalsIgnoreCase("OK")) {
                                // Before onMapReady there is no car marker; the timer's polls place it.
                                if(auto == null){
                                    return;
                                }
                                //DIRECCION DEL AUTO
                                float angleDeg = (float) object2.getDouble("direccion");
                                auto.setFlat(true);

                                LatLng newPos = new LatLng(lat, lng);
                                auto.setRotation(angleDeg);
                                auto.setPosition(newPos);

                                // The only place that updates latAuto and lonAuto.
                                latAuto = lat;
                                lonAuto = lng;

                                /**********CENTAR LA CAMARA ************/
                                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                builder.include(auto.getPosition());
                                builder.include(new LatLng(latInicial, lonInicial));
                                LatLngBounds bounds = builder.build();

                                //FUNCION QUE TOMA EL TAMAÑO DE PANTALLA DEL DISPOSITIVO
                                int width = getResources().getDisplayMetrics().widthPixels;
                                // The padding is a tenth of the screen width: on a 1080 px wide
                                // screen that is 108 px, inside a box as wide as the screen and
                                // 550 px tall.
                                int marginX = (int) (width * 0.1);
                                int height = 550;

                                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, marginX);

                                mMap.animateCamera(cu);


                            }else{
                                Toast.makeText(SeguimientoViaje.this, "Reintentando conexion",Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse( VolleyError error )
                    {
                        Log.d("App",error.toString());
                    }
                });
        ubicacionRequest.setRetryPolicy(new DefaultRetryPolicy(10*1000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyController.getInstance(getApplicationContext()).addToRequestQueue(ubicacionRequest);
    }

    /**
     * Fetches this request's status and applies it to the screen. It is called from onCreate,
     * after a successful driver lookup, and on each tick until stimerPaused is set. Statuses 1 to
     * 3 only set texts, visibility and the camera, so a repeated reply redraws the same state.
     */
    public void revisarStatusDeViaje(){

        String urlStatusViaje=servidor+"/usuarios-solicitudes/app-status/"+solicitudPublic+".json";
        StringRequest statusRequest = new StringRequest(Request.Method.GET, urlStatusViaje,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                        // A reply that comes after the screen has moved on (status 4, 5, 6 or a
                        // cancel) does nothing, so the next screen opens once.
                        if(isFinishing()){
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(response);
                            JSONObject object2 =  object.getJSONObject("response");
                            // code, status, id, conductor and live_token must all be present. A
                            // missing key throws JSONException and shows the "Status viaje error"
                            // toast.
                            String code=object2.getString("code");

                            int status = object2.getInt("status");

                            //Obtener id conductor!!
                            String idc = object2.getString("id");
                            // idc ends up holding live_token. The earlier reads only require that
                            // id and conductor exist.
                            idc = object2.getString("conductor");
                            conductoridP = object2.getString("conductor");
                            idc = object2.getString("live_token");
                            // The link is rebuilt from live_token on every parsed reply, whether
                            // or not code is OK.
                            liveToken = "https://www.seguimiento.example/live/"+idc;

                            String message = "#ViajaSeguroEnRuta";
                            // The share content is rebuilt from every parsed reply before code is
                            // checked. The share row is only shown in status 3, which is set from
                            // a reply that has already built shareContent.
                            shareContent = new ShareLinkContent.Builder()
                                    .setContentUrl(Uri.parse(liveToken))
                                    .setShareHashtag(new ShareHashtag.Builder()
                                            .setHashtag(message)
                                            .build())
                                    .build();

                            if(code.equalsIgnoreCase("OK")) {
                                //"<id>" : 1 SOLICITANDO
                                //"<id>" : 2 EN CAMINO
                                //"<id>" : 3 VIAJE EN CURSO
                                //"<id>" : 4 FINALIZADO
                                //"<id>" : 5 CANCELADO POR USUARIO
                                //"<id>" : 6 CANCELADO POR CONDUCTOR
                                telefonoConductor = object2.getString("conductor_telefono");

                                TextView tv = (TextView) findViewById(R.id.txtStatusViaje);

                                // A status outside 1 to 6 matches no case, so only the phone
                                // number changes.
                                switch(status){

                                    case 1:
                                        tv.setText("SOLICITANDO");

                                        btnLlamarAConductor.setVisibility(View.INVISIBLE);
                                        btnChat.setVisibility(View.INVISIBLE);
                                        consultarTiempo = false;
                                        txtTiempo.setVisibility(View.INVISIBLE);
                                        llCompartir.setVisibility(View.INVISIBLE);

                                        break;

                                    case 2:
                                        tv.setText("EN CAMINO");
                                        llCompartir.setVisibility(View.INVISIBLE);
                                        btnLlamarAConductor.setVisibility(View.VISIBLE);
                                        btnChat.setVisibility(View.VISIBLE);
                                        // Status 2 is the only state that shows the call, chat and
                                        // arrival-time controls.
                                        consultarTiempo = true;
                                        txtTiempo.setVisibility(View.VISIBLE);
                                        //*** ACTUALIZAR LA CAMARA A LOS PUNTOS INICIO Y LA POSICION DEL AUTO ***
                                        // Before onMapReady there is no map or car to frame.
                                        if(auto == null){
                                            break;
                                        }

                                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                        // A car still on a zero latitude or longitude, such as the
                                        // (0, 0) start, is replaced by the destination. The view
                                        // then frames start and destination until a real fix
                                        // arrives.
                                        if(auto.getPosition().latitude != 0.0 && auto.getPosition().longitude != 0.0){
                                            builder.include(auto.getPosition());
                                        }else{
                                            builder.include(new LatLng(latDestino, lonDestino));
                                        }
                                        builder.include(new LatLng(latInicial, lonInicial));

                                        LatLngBounds bounds = builder.build();

                                        //FUNCION QUE TOMA EL TAMAÑO DE PANTALLA DEL DISPOSITIVO
                                        int width = getResources().getDisplayMetrics().widthPixels;
                                        int marginX = (int) (width * 0.1);
                                        int height = 550;

                                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, marginX);

                                        // Runs on every status 2 reply, so the camera re-frames
                                        // about every 10 s while the driver approaches.
                                        mMap.animateCamera(cu);

                                        break;

                                    case 3:
                                        // Status 3 hides the driver contact and arrival-time
                                        // controls and shows only the share row.
                                        consultarTiempo = false;

                                        llCompartir.setVisibility(View.VISIBLE);
                                        btnLlamarAConductor.setVisibility(View.INVISIBLE);
                                        btnChat.setVisibility(View.INVISIBLE);
                                        txtTiempo.setVisibility(View.INVISIBLE);
                                        tv.setText("VIAJE EN CURSO");

                                        Button btnCancelar=(Button)findViewById(R.id.btnCancelarViaje);
                                        // Once the trip starts, the cancel button is hidden, and
                                        // no other case shows it again.
                                        btnCancelar.setVisibility(View.INVISIBLE);

                                        CircleImageView iconoKawiLogo = (CircleImageView) findViewById(R.id.logo);
                                        iconoKawiLogo.setVisibility(View.INVISIBLE);

                                        if(auto == null){
                                            break;
                                        }
                                        LatLngBounds.Builder builder2 = new LatLngBounds.Builder();
                                        // Here the fallback is the start point, and the
                                        // destination is always included, so the view follows the
                                        // car toward the drop-off.
                                        if(auto.getPosition().latitude != 0.0 && auto.getPosition().longitude != 0.0){
                                            builder2.include(auto.getPosition());
                                        }else{
                                            builder2.include(new LatLng(latInicial, lonInicial));
                                        }
                                        builder2.include(new LatLng(latDestino, lonDestino));
                                        LatLngBounds bounds2 = builder2.build();

                                        //FUNCION QUE TOMA EL TAMAÑO DE PANTALLA DEL DISPOSITIVO
                                        int width2 = getResources().getDisplayMetrics().widthPixels;
                                        int marginX2 = (int) (width2 * 0.1);
                                        int height2 = 550;

                                        CameraUpdate cu2 = CameraUpdateFactory.newLatLngBounds(bounds2, width2, height2, marginX2);

                                        mMap.animateCamera(cu2);

                                        //Viaje en curso::::::

                                        break;

                                    case 4:
                                        //FINALIZADO
                                        consultarTiempo = false;

                                        btnLlamarAConductor.setVisibility(View.INVISIBLE);
                                        btnChat.setVisibility(View.INVISIBLE);
                                        txtTiempo.setVisibility(View.INVISIBLE);
                                        llCompartir.setVisibility(View.INVISIBLE);

                                        // Stops further status polls.
                                        stimerPaused = true;
                                        tv.setText("FINALIZADO");

                                        // The rating screen receives the driver and request ids.
                                        // finish() is called first, and the isFinishing() check
                                        // above then drops any later status replies.
                                        Intent intento = new Intent(SeguimientoViaje.this, EvaluacionActivity.class);
                                        intento.putExtra("conductor",conductorPublic);
                                        intento.putExtra("solicitud",solicitudPublic);
                                        finish();
                                        startActivity(intento);


                                        break;

                                    case 5:
                                        consultarTiempo = false;
                                        stimerPaused = true;
                                        txtTiempo.setVisibility(View.INVISIBLE);
                                        llCompartir.setVisibility(View.INVISIBLE);

                                        btnLlamarAConductor.setVisibility(View.INVISIBLE);
                                        btnChat.setVisibility(View.INVISIBLE);

                                        tv.setText("CANCELADO POR USUARIO");
                                        finish();
                                        // Status 5 goes to the main screen without CLEAR_TOP,
                                        // unlike the cancel button's success path.
                                        Intent intento1 = new Intent(SeguimientoViaje.this, AppScreen.class);
                                        intento1.putExtra("conductor",conductorPublic);
                                        startActivity(intento1);

                                        break;

                                    case 6:
                                        consultarTiempo = false;
                                        llCompartir.setVisibility(View.INVISIBLE);
                                        txtTiempo.setVisibility(View.INVISIBLE);
                                        btnLlamarAConductor.setVisibility(View.INVISIBLE);
                                        btnChat.setVisibility(View.INVISIBLE);
                                        stimerPaused = true;

                                        tv.setText("CANCELADO POR CONDUCTOR");

                                        // Status 6 also tells the user why the screen is closing
                                        // before the main screen opens.
                                        Toast.makeText(SeguimientoViaje.this,
                                                "El Conductor ha CANCELADO EL VIAJE. \n Por favor envia una nueva solicitud.",Toast.LENGTH_LONG).show();

                                        finish();
                                        Intent intento2 = new Intent(SeguimientoViaje.this, AppScreen.class);
                                        intento2.putExtra("conductor",conductorPublic);
                                        startActivity(intento2);

                                        break;
                                }

                            }else{
                                // A non-OK code changes nothing on screen, and the next tick asks
                                // again.
                                Toast.makeText(SeguimientoViaje.this, "Reintentando conexion",Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            // A malformed reply shows this toast on each occurrence, including on
                            // every tick while it persists.
                            e.printStackTrace();
                            Toast.makeText(SeguimientoViaje.this, "Status viaje error",Toast.LENGTH_LONG).show();
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse( VolleyError error )
                    {
                        Log.d("App",error.toString());
                    }
                });
        // The 10 s timeout is shorter than the 10 s timer period plus retries, so a slow reply can
        // overlap the next tick's request.
        statusRequest.setRetryPolicy(new DefaultRetryPolicy(10*1000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyController.getInstance(getApplicationContext()).addToRequestQueue(statusRequest);

    }

    @Override
    protected void onDestroy() {
        // Cancels the ticks started in localizarAuto. Without this, the Timer thread would keep
        // sending requests after the screen is gone.
        timer.cancel();
        super.onDestroy();
    }

    public void pasarGarbageCollector() {

                // Runtime.gc only asks the JVM to collect, and the JVM may ignore it.
                Runtime.getRuntime().gc();

    }

    public Double CalcularBearing(Double startLat, Double startLng, Double endLat, Double endLng) {
        // SphericalUtil.computeHeading returns the initial great-circle heading in degrees
        // clockwise from north, in the range -180 to 180. For example, from (0, 0) to (0, 1) it
        // gives 90.
        return SphericalUtil.computeHeading(new LatLng(startLat, startLng), new LatLng(endLat, endLng));
    }

    /**
     * Overriding without calling super makes the back button do nothing. The screen closes only
     * through a confirmed cancel or a final status of 4, 5 or 6.
     */
    @Override
    public void onBackPressed() {
        // nothing to do here
    }
}
