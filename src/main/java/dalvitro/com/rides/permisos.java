/*
 * Runs a permission screen. verificarPermisos reads the current grants and sets each icon to
 * yesicon or noicon. When fine and coarse location, write and read storage, and phone calls are
 * all granted, it closes this activity and opens MainActivity; otherwise it shows a long toast.
 * The solicitar handlers start background threads that check a permission and, if it is missing,
 * call requestPermissions with a code from 1331 to 1336. onRequestPermissionsResult maps each code
 * back to one icon, so the icon fields must be bound in onCreate before any check or result runs.
 * Audio is requested and shown but never required to move on.
 */
package dalvitro.com.rides;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class permisos extends AppCompatActivity {


    /**
     * Each icon shows yesicon or noicon for one permission group; the last write wins, whether it
     * comes from verificarPermisos or from a request result.
     */
    public ImageView iconoUbicacion, iconoAlmacenamiento, iconoLlamadas, iconoAudio;

    public Boolean permisoUbicacion = false, permisoAlmacenamiento = false, permisoLlamadas = false, permisoAudio = false;

    @Override
    protected void  onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permisos);
        // getSupportActionBar returns null when the theme has no action bar, so this line relies
        // on the layout's theme supplying one.
        getSupportActionBar().hide();
        //introducción a los permisos de la app

        iconoUbicacion = (ImageView) findViewById(R.id.iconoUbicacion);
        iconoAlmacenamiento = (ImageView) findViewById(R.id.iconoAlmacenamiento);
        iconoLlamadas = (ImageView) findViewById(R.id.iconoLlamadas);
        iconoAudio = (ImageView) findViewById(R.id.iconoAudio);


       // Runs after the icons are bound because it sets their images; if every required permission
       // is already granted, this screen finishes at once and MainActivity opens.
       verificarPermisos();
    } //END on create

    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions, int[] grantResults) {
        // Code 1331 is the combined fine and coarse location request, and only grantResults[0],
        // the fine result, is read. So {GRANTED, DENIED} gives yesicon, while an empty array from
        // an interrupted request gives noicon.
        if(requestCode == 1331){
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                iconoUbicacion.setImageResource(R.drawable.yesicon);
            } else  {
                iconoUbicacion.setImageResource(R.drawable.noicon);
            }
        }

        if(requestCode == 1332){
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else  {

            }
        }


        // Code 1333 is the combined write and read storage request; as with location, only the
        // first entry, the write result, picks the icon.
        if(requestCode == 1333){
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                iconoAlmacenamiento.setImageResource(R.drawable.yesicon);
            } else  {
                iconoAlmacenamiento.setImageResource(R.drawable.noicon);
            }
        }

        // Code 1334 is the read-only storage request from the second storage thread, and it drives
        // the same storage icon as 1333.
        if(requestCode == 1334){
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                iconoAlmacenamiento.setImageResource(R.drawable.yesicon);
            } else  {
                iconoAlmacenamiento.setImageResource(R.drawable.noicon);
            }
        }

        if(requestCode == 1335){
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                iconoLlamadas.setImageResource(R.drawable.yesicon);

            } else  {
                iconoLlamadas.setImageResource(R.drawable.noicon);
            }
        }

        // The audio icon is set only here, since verificarPermisos never checks RECORD_AUDIO and
        // leaves the icon as the layout defines it until a result arrives.
        if(requestCode == 1336){
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                iconoAudio.setImageResource(R.drawable.yesicon);
            } else  {
                iconoAudio.setImageResource(R.drawable.noicon);
            }
        }
    }



    /**
     * Takes the clicked View so the layout can bind it as a click handler; it reruns the full
     * check, which may close this screen.
     */
    public void verificar(View view){
        verificarPermisos();
    }

    /**
     * Paints each group's icon in two steps: the first check sets yes or no, and the second can
     * only turn it to no, so the icon is yes only when both permissions are granted. Example: fine
     * granted and coarse denied gives yesicon, then noicon.
     */
    public void verificarPermisos(){
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            iconoUbicacion.setImageResource(R.drawable.noicon);
        }else{
            iconoUbicacion.setImageResource(R.drawable.yesicon);
        }

        // Only clears the icon that the check above set: both are needed.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            iconoUbicacion.setImageResource(R.drawable.noicon);
        }


        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            iconoAlmacenamiento.setImageResource(R.drawable.noicon);
        }else{
            iconoAlmacenamiento.setImageResource(R.drawable.yesicon);
        }

        // Only clears the icon that the check above set: both are needed.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            iconoAlmacenamiento.setImageResource(R.drawable.noicon);
        }



        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            iconoLlamadas.setImageResource(R.drawable.noicon);
        }else{
            iconoLlamadas.setImageResource(R.drawable.yesicon);
        }



        // Reads the same five grants again as booleans for the navigation decision; RECORD_AUDIO
        // is not among them, so a denied audio permission does not block moving on.
        Boolean ubicacionPermisoFine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        Boolean ubicacionPermisoCoarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        Boolean almacenamientoPermiso = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        Boolean almacenamientoPermisoRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        Boolean llamadasPermisoCall = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED;


        if(ubicacionPermisoFine && ubicacionPermisoCoarse &&
                almacenamientoPermiso && llamadasPermisoCall &&  almacenamientoPermisoRead){
            Intent i = new Intent(this, MainActivity.class);
            // Calling finish before startActivity still lets the start go through from this
            // context, and it removes this screen from the back stack so Back from MainActivity
            // does not return here.
            finish();
            startActivity(i);
        }else{
            // Also shown at launch whenever anything is missing, because onCreate runs this same
            // check.
            Toast.makeText(this, "Debe PERMITIR TODOS los permisos para el correcto funcionamiento de la app.", Toast.LENGTH_LONG).show();
        }

    }

    public void solicitarPermisos(){
    }

    /**
     * Starts two threads with no ordering between them, and each reads the grant state on its own.
     * With fine denied, only 1331 is sent. With fine granted and coarse denied, only 1332 is sent.
     * With both granted, nothing is sent.
     */
    public void solicitarUbicacion(View view){
        Thread threadUbicacion1 = new Thread(new Runnable() {
            @Override
            public void run() {

                if (ContextCompat.checkSelfPermission(permisos.this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Both in one request: a second request while one is pending is dropped.
                    ActivityCompat.requestPermissions(permisos.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            1331);
                }
            }
        });

        threadUbicacion1.start();

        Thread threadUbicacion2 = new Thread(new Runnable() {
            @Override
            public void run() {

                // Only when the request above was not sent.
                if (ContextCompat.checkSelfPermission(permisos.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(permisos.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(permisos.this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            1332);
                }
            }
        });

        threadUbicacion2.start();
    }

    /**
     * Requests CALL_PHONE alone under code 1335, and only when it is not yet granted; the result
     * updates the calls icon.
     */
    public void solicitarLlamadas(View view){
        Thread threadLlamadas = new Thread(new Runnable() {
            @Override
            public void run() {

                if (ContextCompat.checkSelfPermission(permisos.this,
                        Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(permisos.this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            1335);
                }
            }
        });

        threadLlamadas.start();
    }


    /**
     * Requests RECORD_AUDIO alone under code 1336; if it is already granted nothing is sent, and
     * the icon keeps its current image.
     */
    public void solicitarAudio(View view){
        Thread threadAudio = new Thread(new Runnable() {
            @Override
            public void run() {

                if (ContextCompat.checkSelfPermission(permisos.this,
                        Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(permisos.this,
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            1336);
                }
            }
        });

        threadAudio.start();
    }

    /**
     * Follows the same two-thread split as location: 1333 asks for write and read when write is
     * missing, and 1334 asks for read alone when only read is missing.
     */
    public void solicitarAlmacenamiento(View view){
        Thread threadAlmacenamiento = new Thread(new Runnable() {
            @Override
            public void run() {

                if (ContextCompat.checkSelfPermission(permisos.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Both in one request: a second request while one is pending is dropped.
                    ActivityCompat.requestPermissions(permisos.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            1333);
                }
            }
        });

        threadAlmacenamiento.start();


        Thread threadAlmacenamiento1 = new Thread(new Runnable() {
            @Override
            public void run() {

                // Only when the request above was not sent.
                if (ContextCompat.checkSelfPermission(permisos.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(permisos.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(permisos.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            1334);
                }
            }
        });

        threadAlmacenamiento1.start();
    }

}
