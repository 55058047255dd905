/*
 * Lets a driver activate the app with a licence code and opens MainActivity once the backend
 * accepts it. onCreate first makes sure a GCM device id is stored, registering one in the
 * background if needed, then builds the Retrofit client from the server saved in ServidoresSP.
 * Typing the sixteenth character of the licence calls activarCuenta. It posts device id, licence
 * and device UUID, and on success saves the driver profile in ConductorSP. Activation is refused
 * while no device id has been stored, so the GCM registration from firstLogin must finish first.
 */
package com.briralio.platcarc.presentation;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.briralio.platcarc.MainActivity;
import com.briralio.platcarc.R;
import com.briralio.platcarc.persistence.ConductorSP;
import com.briralio.platcarc.persistence.ServidoresSP;
import com.briralio.platcarc.restfull.retrofit.ConductorWS;
import com.briralio.platcarc.util.DeviceUuidFactory;
import com.briralio.platcarc.util.Util;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.JsonObject;
import com.google.inject.Inject;

import java.io.IOException;

import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

import roboguice.activity.RoboActionBarActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_login)
public class ActivateActivity extends RoboActionBarActivity {

    private final String TAG = ActivateActivity.class.getName();
    private GoogleCloudMessaging gcm;
    /**
     * Built once in onCreate, so a server chosen later in ActivateServidor only takes effect when
     * this activity is created again.
     */
    private ConductorWS conductorWS;
    @Inject
    ServidoresSP servidoresSP;
    @Inject
    ConductorSP conductorSP;
    @InjectView(R.id.txtUser) EditText txtUser;
    @InjectView(R.id.tvActivarServidor) TextView tvActivarServidor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Setear device ID
        firstLogin();
        // The watcher is attached only after this prefill, so the preset licence text does not
        // trigger activation by itself.
        txtUser.setText(getString(R.string.licencia_demo));
        txtUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                //Se activa al completar los 16 caracteres de la licencia
                if (s.toString().length()==16)
                    activarCuenta();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Opens the screen where the company servers are looked up and saved.
        tvActivarServidor.setOnClickListener(v -> startActivity(new Intent(this,ActivateServidor.class)));
        // Sin servidor guardado (p. ej. tras Borrar) se usa el servidor por defecto, como en SplashActivity
        String empresaRest = servidoresSP.getEmpresaRest() != null ? servidoresSP.getEmpresaRest() : "http://servidor.example";
        Log.e(TAG,empresaRest);
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())

                .baseUrl(empresaRest)
                .build();

        conductorWS = retrofit.create(ConductorWS.class);
        Util.hideKeyboard(this);
    }


    /**
     * Checks connectivity, non-blank text and a stored device id before the request, giving the
     * user a message and sending nothing when any check fails. On a response carrying "moneda" it
     * stores the driver data and hands control to MainActivity.
     */
    private void activarCuenta() {

        if(!Util.hasInternetConnection(this)){
            Util.message(getApplicationContext(),getResources().getString(R.string.conexion_re));
            return;
        }
        if (!txtUser.getText().toString().trim().isEmpty()) {
            //se llama el servicio de activar la licencia
                //si conductorSP.getDeviceId() es null entonces hay un posible error falta registrar el deviceId
                if (conductorSP.getDeviceId()!=null ) {

                    // Non-cancelable, so the user cannot type again while the request is in
                    // flight; both callbacks dismiss it.
                    final ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.waitPlease), true);
                    progressDialog.setCancelable(false);

                    // The UUID from DeviceUuidFactory is sent along with the GCM device id, so the
                    // request carries two separate device identifiers.
                    DeviceUuidFactory du = new DeviceUuidFactory(this);
                    String uuid = du.getDeviceUuid().toString();

                    JsonObject jsonRequest = new JsonObject();
                    jsonRequest.addProperty("device_id", conductorSP.getDeviceId());
                    jsonRequest.addProperty("licencia", txtUser.getText().toString().trim());
                    jsonRequest.addProperty("uuid", uuid);
                    Log.i(TAG, "jsonRequest enviado");
                    conductorWS.activar("/rest/conductor/activar_codigo/",jsonRequest).enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Response<JsonObject> response) {
                            Log.d(TAG,"->" +response);
                            if (response != null) {
                                if(response.body()!=null) {
                                    // A "moneda" field is what marks a successful activation; any
                                    // body without it is shown as a login error.
                                    if (response.body().has("moneda")) {
                                        conductorSP.setMoneda(response.body().get("moneda").getAsString());
                                        // Token, currency and the nested "conductor" fields are
                                        // written to ConductorSP for later screens.
                                        conductorSP.setToken(response.body().get("token").getAsString());
                                        JsonObject conductor = response.body().get("conductor").getAsJsonObject();
                                        conductorSP.setId(conductor.get("id").getAsString());
                                        conductorSP.setNombre(conductor.get("nombre").getAsString());
                                        conductorSP.setApellido(conductor.get("apellido").getAsString());
                                        conductorSP.setCorreo(conductor.get("correo").getAsString());
                                        conductorSP.setEmpresaId(conductor.get("empresa").getAsString());
                                        conductorSP.setSedeId(conductor.get("sede").getAsString());
                                        conductorSP.setCod(conductor.get("codigo").getAsString());
                                        // The photo is optional: it is stored only when present
                                        // and not JSON null, so a previously stored photo is left
                                        // as is otherwise.
                                        if (conductor.has("foto") && !conductor.get("foto").isJsonNull())
                                            conductorSP.setFoto(conductor.get("foto").getAsString());
                                        // A freshly activated driver starts with availability "D".
                                        conductorSP.setEstadoDisponibilidad("D");
                                        Util.hideKeyboard(ActivateActivity.this);
                                        // These values are not stored in ConductorSP, only passed
                                        // to MainActivity as intent extras.
                                        String backendPlatcarVersion = conductor.get("v_conductor").getAsString();
                                        String disponibilidad = conductor.get("disponibilidad").getAsString();
                                        String calificacion = conductor.get("calificacion").getAsString();
                                        String credito = conductor.get("credito").getAsString();

                                        Intent intent = new Intent(ActivateActivity.this, MainActivity.class);
                                        intent.putExtra("backendPlatcarVersion", backendPlatcarVersion);
                                        intent.putExtra("disponibilidad", disponibilidad);
                                        intent.putExtra("calificacion", calificacion);
                                        intent.putExtra("credito", credito);
                                        startActivity(intent);
                                        // Finishing removes this screen from the back stack, so
                                        // Back from MainActivity does not return to activation.
                                        finish();
                                    } else {
                                        Log.e(TAG, "No hay campo moneda");
                                        Util.message(ActivateActivity.this, getResources().getString(R.string.error_login));
                                    }
                                } else {
                                    Log.e(TAG, "body null");
                                    Util.message(ActivateActivity.this, getResources().getString(R.string.error_login));
                                }
                            } else {
                                Log.e(TAG, "response null");
                                Util.message(ActivateActivity.this, getResources().getString(R.string.error_login));
                            }
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            Log.e(TAG,"onFailure activar");
                            progressDialog.dismiss();
                            Util.message(ActivateActivity.this, getResources().getString(R.string.error_login));
                        }
                    });

                } else {
                    Util.message(this, "NO HAY DEVICE ID");
                    Log.i(TAG, "NO HAY DEVICE ID");
                }

        } else {
            Util.message(getApplicationContext(), getResources().getString(R.string.msgNullText));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //Este bloque maneja el login cuando es primera vez que se logea en el dispositivo
    private void firstLogin(){

        // Without Google Play Services no registration is attempted, leaving the device id null
        // and blocking activarCuenta.
        if (Util.isGooglePlayServicesAvailable(this)) {
            //CONEXIÓN INGRESA POR PRIMERA VEZ, AÚN NO HAY DEVICE ID
            if(conductorSP.getDeviceId()==null){

                final ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.firsConnection), true);
                progressDialog.setCancelable(false);
                // gcm.register is a blocking network call, so it runs off the main thread while
                // the dialog is shown.
                AsyncTask task = new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        //Setea el device id
                        registerConfigGCM();
                        Log.i(TAG, "Se ha seteado la disponibilidad a : Conductor.EST_CONDUCTOR_NO_DISPONIBLE");
                        progressDialog.dismiss();
                        return null;
                    }
                };
                task.execute();
            }
        }
    }

    /**
     * Setear el deviceId del dispositivo
     */

    public void registerConfigGCM() {
        gcm = GoogleCloudMessaging.getInstance(this);
        String gcmDeviceId;
        try {
            gcmDeviceId = gcm.register(getString(R.string.project_id));
            conductorSP.setDeviceId(gcmDeviceId);
            Log.i(TAG, "Se ha registrado Gcm Id del dispositivo");

        } catch (IOException e) {
            Log.e(TAG, "Excepcion: No se pudo registrar gcm");
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();

    }
}
