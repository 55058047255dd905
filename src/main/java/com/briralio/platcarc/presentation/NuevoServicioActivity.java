/*
 * Shows a non-cancelable dialog with an incoming ride request, whose details arrive as Intent
 * string extras, and lets the driver accept or ignore it. onCreate copies the extras into the
 * servicio field, fills the dialog's text views, and builds the ConductorWS client against the
 * stored company REST base URL. Either button closes the dialog and posts the service id with the
 * driver's stored token to its endpoint, while a blocking progress dialog waits for the
 * asynchronous reply. Only an acceptance reply whose "respuesta" is true stores the service
 * through saveService, and every reply or failure ends the activity.
 */
package com.briralio.platcarc.presentation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briralio.platcarc.R;
import com.briralio.platcarc.domains.entities.Servicio;
import com.briralio.platcarc.persistence.ConductorSP;
import com.briralio.platcarc.persistence.ServiciosSP;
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

public class NuevoServicioActivity extends RoboActivity {
    @Inject
    ServiciosSP serviciosSP;
    @Inject
    ServidoresSP servidoresSP;
    @Inject
    ConductorSP conductorSP;
    private ConductorWS conductorWS;
    private String TAG = NuevoServicioActivity.class.getName();


    /**
     * Filled once in onCreate and read only by saveService, after the server confirms the
     * acceptance.
     */
    Servicio servicio;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //OBTENGO DATOS DEL SERVICIO
        String nsServicioId     = getIntent().getStringExtra("ns_servicio_id");
        String nsCliente        = getIntent().getStringExtra("ns_cliente");
        String nsOrigen         = getIntent().getStringExtra("ns_origen");
        String nsDestino        = getIntent().getStringExtra("ns_destino");
        String nsPrecio         = getIntent().getStringExtra("ns_precio");
        String telefono         = getIntent().getStringExtra("ns_telefono");
        String origen_latitud   = getIntent().getStringExtra("ns_origen_latitud");
        String origen_longitud  = getIntent().getStringExtra("ns_origen_longitud");
        String destino_latitud  = getIntent().getStringExtra("ns_destino_latitud");
        String destino_longitud = getIntent().getStringExtra("ns_destino_longitud");
        String fecha            = getIntent().getStringExtra("ns_fecha");
        String hora             = getIntent().getStringExtra("ns_hora");
        String tipo_pago        = getIntent().getStringExtra("ns_tipo_pago");
        String codigo           = getIntent().getStringExtra("ns_codigo");
        String nota= getIntent().getStringExtra("ns_nota");


        servicio = new Servicio();
        // Long.valueOf throws NumberFormatException when "ns_servicio_id" is missing or not a
        // decimal number; the requests later send the raw string, not this parsed value.
        servicio.setId(Long.valueOf(nsServicioId));
        servicio.setNombres(nsCliente);
        servicio.setTelefono(telefono);
        servicio.setOrigen(nsOrigen);
        servicio.setOLatitude(origen_latitud);
        servicio.setOLongitude(origen_longitud);
        servicio.setDestino(nsDestino);
        servicio.setDLatitude(destino_latitud);
        servicio.setDLongitude(destino_longitud);
        servicio.setFecha(fecha);
        servicio.setHora(hora);
        servicio.setTipo(tipo_pago);
        servicio.setCodigo(codigo);


        //==========PREPARO MI DIALOGO PERSONALIZADO=================
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_servicio, null);

        AlertDialog.Builder db = new AlertDialog.Builder(NuevoServicioActivity.this);
        // With cancel disabled, back presses and outside taps leave the dialog open, so the driver
        // has to choose one of the two buttons.
        db.setCancelable(false);
        db.setView(view);

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvNsCliente = (TextView) view.findViewById(R.id.ns_cliente);
        TextView tvNsOrigen = (TextView) view.findViewById(R.id.ns_origen);
        TextView tvNsDestino = (TextView) view.findViewById(R.id.ns_destino);
        TextView tvNsPrecio = (TextView) view.findViewById(R.id.ns_precio);
        TextView tvNsNnota = (TextView) view.findViewById(R.id.ns_nota);
        Button tvCancelar = (Button) view.findViewById(R.id.tvCancelar);
        Button tvAceptar = (Button) view.findViewById(R.id.tvAceptar);

        // The title extra is optional; without it the layout's own title text stays.
        String title_dialog = getIntent().getStringExtra("title_dialog");
        if(title_dialog != null) {
            tvTitle.setText(title_dialog);
        }

        // Two leading spaces pad each value after its label, and names and places are shown
        // upper-cased.
        tvNsCliente.setText("  " + nsCliente.toUpperCase());
        tvNsOrigen.setText("  " + nsOrigen.toUpperCase());
        tvNsDestino.setText("  " + nsDestino.toUpperCase());
        // A missing or blank price, for example "  " which trims to "", is shown as "POR
        // CALCULARSE"; the price is only displayed and is not put into servicio.
        if(nsPrecio == null || nsPrecio.trim().equals("")) {
            nsPrecio = "POR CALCULARSE";
        }
        // Null and blank notes both become "SIN NOTAS", and any other note is upper-cased, so
        // "llamar al llegar" shows as "LLAMAR AL LLEGAR".
        if(nota != null) {
            if (nota.trim().equals("")) {
                nota = "SIN NOTAS";
            } else {
                nota = nota.toUpperCase();
            }
        }else{
            nota = "SIN NOTAS";
        }
        tvNsPrecio.setText("  " + nsPrecio);
        tvNsNnota.setText("  " + nota);


        // show() builds and displays the dialog; both button handlers keep this reference so they
        // can close it before starting their request.
        final AlertDialog alert = db.show();
        db.setOnCancelListener(d-> alert.dismiss());

        tvCancelar.setOnClickListener(a-> {
            alert.dismiss();
            ignorarPedido(nsServicioId);

        });
        tvAceptar.setOnClickListener(a-> {
            alert.dismiss();
            aceptarPedidoTaxi(nsServicioId);
        });

        // The client is built at the end of onCreate. Clicks are handled on the main thread only
        // after onCreate returns, so conductorWS is set before either handler uses it.
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(servidoresSP.getEmpresaRest())
                .build();
        conductorWS = retrofit.create(ConductorWS.class);

    }

    /**
     * Sends {"servicio_id": id} to WS_ACEPTAR_PEDIDO_TAXI with the stored token. An indeterminate,
     * non-cancelable progress dialog blocks input until one of the callbacks closes it.
     */
    private void aceptarPedidoTaxi(String nsServicioId) {


        final ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.waitPlease), true);
        progressDialog.setCancelable(false);



        JsonObject jsonRequest = new JsonObject();
        jsonRequest.addProperty("servicio_id", nsServicioId);
        conductorWS.aceptarPedidoTaxi(RestUrl.WS_ACEPTAR_PEDIDO_TAXI, conductorSP.getToken(), jsonRequest).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Response<JsonObject> response) {

                Log.d(TAG, "response body nulo" + response);
                Log.d(TAG, "response body nulo" + response.toString());

                if (response != null) {

                    if (response.body() != null) {
                        // A body without the "respuesta" key is only logged: no message is shown,
                        // but the activity still closes below.
                        if (response.body().has("respuesta")) {

                            Log.d(TAG, "response body " + response.body());
                            Log.d(TAG, "response body " + response.body().toString());

                            // On true, saveService runs before the confirmation message, so the
                            // accepted service replaces whatever was stored. On false, the driver
                            // is told the service was not assigned.
                            if (response.body().get("respuesta").getAsBoolean()) {
                                saveService();
                                Util.message(NuevoServicioActivity.this, getResources().getString(R.string.conductor_asignado));
                            }else{
                                Util.message(NuevoServicioActivity.this, getResources().getString(R.string.conductor_no_asignado));
                            }
                        } else {
                            Log.d(TAG, "no hay respuesta");
                        }

                    }else{
                        // A null body, which Retrofit returns for an unsuccessful HTTP status,
                        // shows the unknown-service message.
                        Util.message(NuevoServicioActivity.this,getResources().getString(R.string.servicio_desconocido));
                        Log.d(TAG, "response body nulo");
                    }

                } else {
                    Log.d(TAG, "response null ");
                }

                // Every branch above reaches this point, so the progress dialog closes and the
                // activity ends whatever the reply held.
                progressDialog.dismiss();
                finish();
            }

            @Override
            public void onFailure(Throwable t) {
                // A network or conversion failure shows the same not-assigned message as a false
                // reply.
                Util.message(NuevoServicioActivity.this, getResources().getString(R.string.conductor_no_asignado));
                progressDialog.dismiss();
                t.printStackTrace();
                Log.d(TAG, "Error de aceptacion");



                finish();
            }
        });

    }

    /**
     * Posts the same request shape to WS_IGNORAR_SERVICIO. This reply is read through the "result"
     * key instead of "respuesta", and only a true value produces a message; every other outcome
     * closes the activity silently.
     */
    private void ignorarPedido(String nsServicioId) {

        final ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.waitPlease), true);
        progressDialog.setCancelable(false);

        JsonObject jsonRequest = new JsonObject();
        jsonRequest.addProperty("servicio_id", nsServicioId);
        conductorWS.ignorarServicio(RestUrl.WS_IGNORAR_SERVICIO, conductorSP.getToken(), jsonRequest).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Response<JsonObject> response) {

                Log.d(TAG, "result body nulo" + response);
                Log.d(TAG, "result body nulo" + response.toString());

                if (response.body() != null) {

                    if (response.body().has("result")) {

                        Log.d(TAG, "response body " + response.body().toString());

                        if (response.body().get("result").getAsBoolean()) {
                            Util.message(NuevoServicioActivity.this, getResources().getString(R.string.conductor_ignora_servicio));
                        }

                    }

                }

                progressDialog.dismiss();
                finish();
            }

            @Override
            public void onFailure(Throwable t) {
                // On failure the activity closes without telling the driver.
                progressDialog.dismiss();
                t.printStackTrace();
                finish();
            }
        });

    }

    /**
     * cleanAll runs first, so only the newly accepted service stays stored. The thirteen fields
     * are passed in the positional order that setServicio takes.
     */
    private void saveService() {
        serviciosSP.cleanAll();
        serviciosSP.setServicio(
                servicio.getId(),
                servicio.getNombres(),
                servicio.getTelefono(),
                servicio.getOrigin(),
                servicio.getOLatitude(),
                servicio.getOLongitude(),
                servicio.getDestino(),
                servicio.getDLatitude(),
                servicio.getDLongitude(),
                servicio.getFecha(),
                servicio.getHora(),
                servicio.getTipo(),
                servicio.getCodigo()
                );


    }

}
