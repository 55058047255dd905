/*
 * Startup screen that checks GPS, network connectivity and, from API 23, the coarse-location
 * permission before it loads the driver's initial data. onCreate makes sure a REST base URL is
 * stored, builds the ConductorWS client from it, and asks for the permission if it is missing.
 * Every onPostResume that passes the checks, and every granted permission, calls
 * cargarDataBaseConductor, and the cargandoDatos flag keeps those calls from overlapping. With a
 * stored driver id the server reply goes to MainActivity as extras; without one the app moves to
 * ActivateActivity. Both of those paths finish the splash.
 */
package com.briralio.platcarc.presentation;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.briralio.platcarc.MainActivity;
import com.briralio.platcarc.R;
import com.briralio.platcarc.persistence.ConductorSP;
import com.briralio.platcarc.persistence.ServidoresSP;
import com.briralio.platcarc.restfull.RestUrl;
import com.briralio.platcarc.restfull.retrofit.ConductorWS;
import com.briralio.platcarc.util.Util;
import com.google.gson.JsonObject;
import com.google.inject.Inject;

import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_splash)
public class SplashActivity extends RoboActivity {

    /**
     * Request code that onRequestPermissionsResult matches to recognise the reply to this
     * activity's location request.
     */
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    @InjectView(R.id.btnActivarGps)
    Button btnActivarGps;
    @InjectView(R.id.btnReConexion)
    Button btnReConexion;
    @Inject
    ConductorSP conductorSP;
    @Inject
    ServidoresSP servidoresSP;
    private ConductorWS conductorWS;
    private String TAG = SplashActivity.class.getName();
    /**
     * These fields hold values from the initial-data reply only long enough to copy them into the
     * MainActivity Intent.
     */
    String backendPlatcarVersion = "";
    String disponibilidad = "";
    String calificacion = "";
    String credito = "";
    boolean platcarVersionDisponible=false;
    // Set when the start begins loading and cleared only when that load fails, so the permission
    // callback and later resumes do not load it twice.
    boolean cargandoDatos=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to run before the builder, because baseUrl reads the stored URL, which stays
        // null until a default is saved.
        setUrlPlatcar();
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(servidoresSP.getEmpresaRest())
                .build();
        conductorWS = retrofit.create(ConductorWS.class);

        // The GPS button opens the system location settings, and onPostResume runs the checks
        // again on return. The reconnection button only finishes the activity.
        btnActivarGps.setOnClickListener(v-> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
        btnReConexion.setOnClickListener(v-> finish());
        configurarVersionApi23();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // onPostResume runs every time the activity returns to the foreground, for example after
        // GPS is switched on in settings, so loading retries by itself once both checks pass.
        if (validarSensoresObligatorios()) {
            cargarDataBaseConductor();
        }
    }

    private void setUrlPlatcar() {
        // servidor por defecto si aun no hay uno guardado
        if(servidoresSP.getEmpresaRest()==null){
            servidoresSP.setEmpresaRest("http://servidor.example");
            servidoresSP.setEmpresaSocket("http://servidor.example");
        }

    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * GPS is checked first, so when both GPS and internet are off only the GPS button appears. The
     * method returns true only when both are available, and then both buttons are hidden.
     */
    public boolean validarSensoresObligatorios(){
        boolean result;
        if (!Util.isTurnGPS(this)) {
            btnActivarGps.setVisibility(View.VISIBLE);
            btnReConexion.setVisibility(View.GONE);
            result=false;
        } else if(!Util.hasInternetConnection(this)) {
            btnReConexion.setVisibility(View.VISIBLE);
            btnActivarGps.setVisibility(View.GONE);
            result = false;
        }else{
            btnReConexion.setVisibility(View.GONE);
            btnActivarGps.setVisibility(View.GONE);
            result=true;
        }
        return result;
    }


    public void configurarVersionApi23() {

        Log.i(TAG, "Validacion api 23");
            // Runtime permissions exist only from API 23. Older versions grant permissions at
            // install, so nothing is requested there.
            if (Build.VERSION.SDK_INT >= 23) {
                Log.i(TAG, "Detectado android M");
                if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "Android M no tienen permisos");
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_COARSE_LOCATION);
                } else {
                    Log.i(TAG, "Permisos concedidos a Android M");

                }
            } else {
                Log.i(TAG, "Se detecto version Android < Android M");

            }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_COARSE_LOCATION: {
                // grantResults can come back empty when the request is interrupted, so the length
                // check comes first. A denial only shows a message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.i(TAG, "usuario dio los permisos");
                    cargarDataBaseConductor();
                } else {
                    Util.message(this, getString(R.string.permisos_obligatorios));
                }
                break;
            }

            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void cargarDataBaseConductor(){
        if(cargandoDatos) {
            return;
        }
        cargandoDatos = true;
        // A stored driver id marks an activated driver. Without one the flag is not reset, because
        // this activity finishes right away.
        if(conductorSP.getId() != null) {
            conductorWS.getVersion(RestUrl.WS_OBTENER_DATOS_INICIALES, conductorSP.getToken()).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Response<JsonObject> response) {

                    // A successful reply must carry v_conductor, disponibilidad, calificacion,
                    // credito and v_c_disponible; these are forwarded unchanged as MainActivity
                    // extras.
                    if (response.isSuccess()) {

                        Log.d(TAG, "response body -> " + response.body().toString());

                        backendPlatcarVersion = response.body().get("v_conductor").getAsString();
                        disponibilidad = response.body().get("disponibilidad").getAsString();
                        calificacion   = response.body().get("calificacion").getAsString();
                        credito   = response.body().get("credito").getAsString();

                        platcarVersionDisponible = response.body().get("v_c_disponible").getAsBoolean();

                        Intent intent = new Intent(getBaseContext(), MainActivity.class);
                        intent.putExtra("backendPlatcarVersion", backendPlatcarVersion);
                        intent.putExtra("disponibilidad", disponibilidad);
                        intent.putExtra("calificacion", calificacion);
                        intent.putExtra("credito", credito);
                        intent.putExtra("versionDisponible", platcarVersionDisponible);
                        startActivity(intent);
                        finish();

                    } else {
                        // Clearing the flag on an unsuccessful status lets the next resume or
                        // permission grant try again.
                        cargandoDatos = false;
                        Util.message(SplashActivity.this, getString(R.string.error_interno));
                    }

                }

                @Override
                public void onFailure(Throwable t) {
                    t.printStackTrace();
                    // Same reset after a network failure, so the load can be retried later.
                    cargandoDatos = false;
                    Util.message(SplashActivity.this, getString(R.string.problem_internet));
                }
            });
        }else{
            Intent intent = new Intent(getBaseContext(), ActivateActivity.class);
            startActivity(intent);
            finish();
        }
    }



}
