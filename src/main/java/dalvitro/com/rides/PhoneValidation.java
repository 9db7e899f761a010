/*
 * Collects a phone number twice and checks that both entries are ten characters long and
 * identical. On a match it opens the server's public sign-up page for that number in a browser and
 * closes. A separate path confirms a numeric code. verificarTelefono stores a random code in
 * noconfirmacion and sends it through the server's messenger URL. The confirmation field and
 * button compare typed text against that field, and a match starts createUserWeb with the first
 * phone field's text under the extra "nt". Until verificarTelefono has run, noconfirmacion stays
 * 0.
 */
package dalvitro.com.rides;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hbb20.CountryCodePicker;

import java.security.SecureRandom;
import java.util.Random;

public class PhoneValidation extends AppCompatActivity {

    /**
     * Holds the last code generated by verificarTelefono. A value of 0 means no code has been
     * generated yet, and the confirm button rejects it.
     */
    public int noconfirmacion = 0;
    /**
     * Base URL that makeURLPhone puts in front of every messenger request.
     */
    public String servidor = "https://www.app-server.example";
    public String telefono = "";
    public String telefono2 = "";
    public String Errores = "";

    CountryCodePicker ccp;
    CountryCodePicker ccp2;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_validation);
        getSupportActionBar().setTitle("Validacion Telefonica");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        ccp = (CountryCodePicker) findViewById(R.id.ccp);
        ccp2 = (CountryCodePicker) findViewById(R.id.ccp2);

        Button btnVerificar = findViewById(R.id.btn_verificar);
        btnVerificar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EditText txt_telefono = (EditText) findViewById(R.id.txtPhone);
                telefono= txt_telefono.getText().toString();
                EditText txt_telefono2 = (EditText) findViewById(R.id.txtPhone2);
                telefono2= txt_telefono2.getText().toString();

                // Length counts characters, not digits, so each field must hold exactly ten
                // characters. A nine-character entry in either field shows the ten-digit toast,
                // not the mismatch toast.
                if((txt_telefono.length()==10)&&(txt_telefono2.length()==10)){
                    // The first number goes into the sign-up URL as typed. finish() takes this
                    // screen off the back stack, so leaving the browser does not come back here.
                    if(txt_telefono.getText().toString().equalsIgnoreCase(txt_telefono2.getText().toString())){
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-server.example/usuarios/add-public/"+telefono));
                        startActivity(intent);
                        finish();


                    }else {
                        Toast.makeText(PhoneValidation.this, "- No coinciden los numeros ingresados.", Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(PhoneValidation.this, "- El telefono debe ser ingresado a 10 DIGITOS.", Toast.LENGTH_LONG).show();
                }
            }
        });

        final EditText tConfirmacion = (EditText) findViewById(R.id.txtConfirmacion);

        // Continues automatically once the full code has been typed
        tConfirmacion.addTextChangedListener( new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit. Because of the five-character check, a code is accepted only
                // once it is fully typed. While noconfirmacion is 0, its text "0" is one character
                // long, so nothing matches before a code has been generated.
                if(tConfirmacion.getText().toString().equalsIgnoreCase(String.valueOf(noconfirmacion))&&s.length()==5){
                    Intent intent = new Intent(PhoneValidation.this, createUserWeb.class);
                    EditText txt_telefono = (EditText) findViewById(R.id.txtPhone);
                    // The phone number is read again from the field at match time, so
                    // createUserWeb receives any edits made after the code was sent.
                    telefono= txt_telefono.getText().toString();
                    intent.putExtra("nt", telefono);
                    finish();
                    startActivity(intent);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}

        });

        Button btnVerificarCodigo = findViewById(R.id.btn_confirmacion);
        btnVerificarCodigo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Accepts only a code that has been generated and sent
                if(noconfirmacion != 0 && tConfirmacion.getText().toString().equalsIgnoreCase(String.valueOf(noconfirmacion))){
                    Intent intent = new Intent(PhoneValidation.this, createUserWeb.class);
                    EditText txt_telefono = (EditText) findViewById(R.id.txtPhone);
                    telefono= txt_telefono.getText().toString();
                    intent.putExtra("nt", telefono);
                    finish();
                    startActivity(intent);
                }else {
                    Toast.makeText(PhoneValidation.this, "Codigo invalido.", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Makes a new code and sends it by GET to the messenger URL built from the first phone field.
     * Each call replaces the previous code, so only the newest code sent can be confirmed. A fresh
     * Volley queue is created on each call, the response body is ignored, and failures are only
     * logged.
     */
    public void verificarTelefono(){
        RequestQueue queue = Volley.newRequestQueue(this);
        EditText txt_telefono = (EditText) findViewById(R.id.txtPhone);
        Random rand = new SecureRandom();
        // nextInt(8999) returns 0 to 8998, so the code ranges from 9999 to 18997. For example, 0
        // gives 9999 (four digits) and 1 gives 10000 (five).
        noconfirmacion = rand.nextInt(8999)+9999;

        String url = makeURLPhone(txt_telefono.getText().toString(), "Bienvenido a Viajenta este es tu codigo de confirmacion:"+noconfirmacion);

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("App","That didn't work!");
            }
        });

        queue.add(stringRequest);
    }

    /**
     * Joins servidor, the phone and the text as path segments and adds a .json suffix. For
     * example, phone 6561234567 with text "hi" gives servidor +
     * "/messenger/request/6561234567/hi.json".
     */
    public String makeURLPhone(String phone, String text){
        return servidor+"/messenger/request/"+phone+"/"+text+".json";
    }

}
