/*
 * Shows the closing screen for a service passed in as JSON, lets the user adjust an extras amount,
 * and posts the close request to the server. onCreate parses the intent extra into
 * servicioFinalizar, which the other methods read and change. iniciarValores then fills the price
 * and promotion views and wires the buttons, and the Retrofit client is built last. The plus and
 * minus buttons change the extras in the model and write them to tvExtras, whose text watcher
 * recomputes the shown total. The finish button copies tvExtras into the model and calls
 * finalizarServicio; a confirmed close updates the stored balance, clears stored services and
 * finishes the activity.
 */
package com.briralio.platcarc.presentation;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.briralio.platcarc.R;
import com.briralio.platcarc.domains.entities.Servicio;
import com.briralio.platcarc.persistence.ConductorSP;
import com.briralio.platcarc.persistence.ServiciosSP;
import com.briralio.platcarc.persistence.ServidoresSP;
import com.briralio.platcarc.restfull.RestUrl;
import com.briralio.platcarc.restfull.retrofit.ConductorWS;
import com.briralio.platcarc.util.Util;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;

import java.lang.reflect.Type;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

import roboguice.activity.RoboActionBarActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_finalizar_servicio)
public class FinalizarServicioActivity extends RoboActionBarActivity {

    @InjectView(R.id.etMontoServicio)
    TextView etMontoServicio;
    @InjectView(R.id.tvCostoServicio)
    TextView tvCostoServicio;
    @InjectView(R.id.tvExtras)
    TextView tvExtras;
    @InjectView(R.id.tvPromocion)
    TextView tvPromocion;
    @InjectView(R.id.tvTMExtras)
    TextView tvTMExtras;

    @InjectView(R.id.btnFinalizarServicio)
    Button btnFinalizarServicio;
    @InjectView(R.id.btnRestar)
    ImageView btnRestar;
    @InjectView(R.id.btnSumar)
    ImageView btnSumar;

    @InjectView(R.id.viaje_mensaje)
    TextView viaje_mensaje;
    @InjectView(R.id.msjCorporativo)
    TextView msjCorporativo;
    @Inject
    ServidoresSP servidoresSP;
    @Inject
    ConductorSP conductorSP;
    @Inject
    ServiciosSP serviciosSP;

    /**
     * Deserialized from the intent. If the extra is missing, Gson returns null, so the views stay
     * unfilled and no listeners are set.
     */
    private Servicio servicioFinalizar;
    /**
     * Created at the end of onCreate. finalizarServicio can rely on it because clicks only arrive
     * after onCreate returns.
     */
    ConductorWS conductorWS;
    private String TAG = FinalizarServicioActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Configurando toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);

        setSupportActionBar(toolbar);

        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(null);
        // The title is cleared and the subtitle carries the screen label, wrapped in a font tag so
        // it renders white.
        getSupportActionBar().setSubtitle(Html.fromHtml("<font color=\"#FFFFFF\">" + "FINALIZAR SERVICIO" + "</font>"));

        if (getIntent() != null) {

            Gson gson = new Gson();
            // A TypeToken gives Gson the target type; for this non-generic class it is equivalent
            // to Servicio.class.
            Type type = new TypeToken<Servicio>() {
            }.getType();
            // The caller must put the service JSON in the extras bundle under the key
            // "servicioFinalizar".
            String servicioJson = getIntent().getExtras().getString("servicioFinalizar");
            servicioFinalizar = gson.fromJson(servicioJson, type);
            Log.d("PARSEANDO OBJETO ", String.valueOf(servicioFinalizar));

            if (servicioFinalizar != null) {
                iniciarValores();
            }
        }

        // servidoresSP has already been injected by super.onCreate, so the stored base URL can be
        // read here.
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(servidoresSP.getEmpresaRest())
                .build();
        conductorWS = retrofit.create(ConductorWS.class);
    }

    /**
     * Fills the views from servicioFinalizar and wires the listeners. getPromocion() must be
     * non-null, since its id is read without a check.
     */
    private void iniciarValores() {

        // A blank promotion id means no promotion, so the promotion line shows the currency prefix
        // followed by 0.0.
        if (!servicioFinalizar.getPromocion().getId().trim().equals("")) {
            tvPromocion.setText(conductorSP.getMoneda() + servicioFinalizar.getPromocion().getMonto());
        } else {
            tvPromocion.setText(conductorSP.getMoneda() + "0.0");
        }

        btnFinalizarServicio.setOnClickListener(new OnClickFinalizarServicio());

        // Sets precioFinal, which the text watcher later reads. When seIndicoDestino is false,
        // precioFinal is not set here.
        obtenerCostoServicio();

        btnRestar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                restarExtra();
            }
        });

        btnSumar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sumarExtra();
            }
        });

        // tvTMExtras only shows the currency symbol beside the extras field.
        tvTMExtras.setText(conductorSP.getMoneda());
        // Attached after the buttons are wired, so every later tvExtras change, including those
        // from sumarExtra and restarExtra, refreshes the total.
        tvExtras.addTextChangedListener(new OnTextWatcher());

        // Null is checked before equals. Type "C" makes msjCorporativo visible; any other value
        // keeps its layout visibility.
        if (servicioFinalizar.getTipo() != null && servicioFinalizar.getTipo().equals("C")) {
            msjCorporativo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends servicio_id, extras and the optional promotion fields to WS_FINALIZAR_SERVICIO with
     * the stored token. A non-cancelable progress dialog stays up until either callback dismisses
     * it.
     */
    private void finalizarServicio() {

        final ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.waitPlease), true);
        progressDialog.setCancelable(false);

        JsonObject jsonRequest = new JsonObject();
        // getId() must hold a numeric string, or Long.valueOf throws NumberFormatException before
        // anything is sent.
        jsonRequest.addProperty("servicio_id", Long.valueOf(servicioFinalizar.getId()));
        jsonRequest.addProperty("extras", servicioFinalizar.getExtras());

        // The promotion fields go out only when a promotion exists and its id is not "0".
        if (servicioFinalizar.getPromocion() != null && !servicioFinalizar.getPromocion().getId().equals("0")) {
            jsonRequest.addProperty("promocion_id", servicioFinalizar.getPromocion().getId());
            jsonRequest.addProperty("promocion_monto", servicioFinalizar.getPromocion().getMonto());
        }

        Call<JsonObject> call = conductorWS.finalizarServicio(RestUrl.WS_FINALIZAR_SERVICIO, conductorSP.getToken(), jsonRequest);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Response<JsonObject> response) {
                // Success means a 2xx code plus a body with "result" true. Only then is the
                // balance updated, the stored service cleared and the screen closed. A 2xx with a
                // null body shows no message.
                if (response.isSuccess()) {
                    if (response.body() != null) {

                        // A 2xx body without "result" and one with result false show the same
                        // finish-problem message.
                        if (response.body().has("result")) {
                            if (response.body().get("result").getAsBoolean()) {

                                Log.d(TAG, "Servicio finalizado correctamente");
                                // nuevo_saldo is optional; when it is absent, the stored balance
                                // is left unchanged.
                                if (response.body().has("nuevo_saldo")) {
                                    String nuevoSaldo = response.body().get("nuevo_saldo").getAsString();
                                    conductorSP.setSaldo(nuevoSaldo);
                                }
                                serviciosSP.cleanAll();
                                finish();
                            } else {
                                Util.message(FinalizarServicioActivity.this, getResources().getString(R.string.problem_service_finish));
                            }
                        } else {
                            Log.d(TAG, "Problema en el server");
                            Util.message(FinalizarServicioActivity.this, getResources().getString(R.string.problem_service_finish));
                        }
                    }
                } else {
                    // Non-2xx responses are only logged. No message is shown, and the dialog is
                    // still dismissed below.
                    Log.e("Error Code", String.valueOf(response.code()));
                    Log.e("Error Body", response.errorBody().toString());
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Throwable t) {
                // The stored service is kept: the server never closed it.
                progressDialog.dismiss();
                Util.message(FinalizarServicioActivity.this, getResources().getString(R.string.problem_service_finish));
            }
        });
    }

    /**
     * Typed text reaches servicioFinalizar only here, right before sending. Blank text is sent as
     * 0.0.
     */
    class OnClickFinalizarServicio implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            if (!tvExtras.getText().toString().trim().isEmpty()) {
                // The text must parse as a double, such as "2.5"; otherwise parseDouble throws
                // NumberFormatException.
                servicioFinalizar.setExtras(Double.parseDouble(tvExtras.getText().toString()));
            } else {
                servicioFinalizar.setExtras(0.0);
            }
            finalizarServicio();

        }
    }

    class OnTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Recomputes the total from the model, not from the typed text. Extras come from
         * servicioFinalizar, which sumarExtra and restarExtra update before they set tvExtras.
         * Example: precioFinal 20, promotion 5, extras 3 gives 18.0. With precioFinal 4 the base
         * is negative, so the total is just the extras, 3.0.
         */
        @Override
        public void onTextChanged(CharSequence texto, int start, int before, int count) {

            double montoTotal;
            Log.i(TAG, String.valueOf(servicioFinalizar.getExtras()));

            // Empty text or a lone "." ignores extras: the total is precioFinal minus the
            // promotion, floored at 0, e.g. 20 - 5 = 15.
            if (texto.toString().equals("") || texto.toString().equals(".")) {

                if ((servicioFinalizar.getPrecioFinal() - servicioFinalizar.getPromocion().getMonto()) > 0.0) {
                    montoTotal = servicioFinalizar.getPrecioFinal() - servicioFinalizar.getPromocion().getMonto();

                } else {
                    montoTotal = 0;
                }

            } else {

                // Extras of 0 or less give the same base total as empty text.
                if (servicioFinalizar.getExtras() > 0) {
                    if ((servicioFinalizar.getPrecioFinal() - servicioFinalizar.getPromocion().getMonto()) > 0.0) {
                        montoTotal = (servicioFinalizar.getExtras() + servicioFinalizar.getPrecioFinal()) - servicioFinalizar.getPromocion().getMonto();
                    } else {
                        montoTotal = servicioFinalizar.getExtras();
                    }

                } else {
                    if ((servicioFinalizar.getPrecioFinal() - servicioFinalizar.getPromocion().getMonto()) > 0.0) {
                        montoTotal = servicioFinalizar.getPrecioFinal() - servicioFinalizar.getPromocion().getMonto();
                    } else {
                        montoTotal = 0.0;
                    }
                }
            }

            // Util.round(montoTotal, 2) limits the displayed amount to two decimals before the
            // currency prefix is added.
            etMontoServicio.setText(conductorSP.getMoneda() + " " + String.valueOf(Util.round(montoTotal, 2)));
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Lowers extras by one unless they are exactly 0, so 0 stays 0 and 2 becomes 1.0. The setText
     * call then fires the watcher, which updates the total.
     */
    private void restarExtra() {
        if (servicioFinalizar.getExtras() != 0) {
            double resta = servicioFinalizar.getExtras() - 1;
            servicioFinalizar.setExtras(resta);
        }
        tvExtras.setText(String.valueOf(servicioFinalizar.getExtras()));
    }

    /**
     * Adds one to extras, e.g. 1.0 becomes 2.0, and the setText call triggers OnTextWatcher.
     */
    private void sumarExtra() {
        double suma = servicioFinalizar.getExtras() + 1;
        servicioFinalizar.setExtras(suma);
        tvExtras.setText(String.valueOf(servicioFinalizar.getExtras()));
    }

    /**
     * When seIndicoDestino is true, the reference price getPrecio becomes precioFinal and both
     * cost views show it. Otherwise the amount field shows a no-position notice and viaje_mensaje
     * shows a no-GPS text.
     */
    private void obtenerCostoServicio() {
        if (seIndicoDestino()) {
            Log.d(TAG, "Lat, Lng son vacios - se cargará precio referencial");
            servicioFinalizar.setPrecioFinal(servicioFinalizar.getPrecio());

            etMontoServicio.setText(conductorSP.getMoneda() + " " + servicioFinalizar.getPrecioFinal());
            tvCostoServicio.setText(conductorSP.getMoneda() + " " + servicioFinalizar.getPrecioFinal());

            // With a promotion, the amount view is rewritten as price minus promotion, floored at
            // 0. For example, price 10 and promotion 12 shows 0.0, while tvCostoServicio keeps 10.
            if (!servicioFinalizar.getPromocion().getId().trim().equals("")) {
                Log.i(TAG, "RESTANDO TOTAL CON PROMOCION");
                double montoProm = Double.valueOf(servicioFinalizar.getPromocion().getMonto());
                double mTotal = servicioFinalizar.getPrecioFinal() - montoProm;
                if (mTotal < 0) {
                    mTotal = 0;
                }
                etMontoServicio.setText(conductorSP.getMoneda() + " " + mTotal);
            }
        } else {
            etMontoServicio.setText(getText(R.string.posicion_no_enviando));
            viaje_mensaje.setText(getText(R.string.zona_no_gps));
        }
    }

    /**
     * Returns true when the destination latitude string is non-blank. getDLatitude() must not be
     * null, since trim is called on it.
     */
    public boolean seIndicoDestino() {
        boolean result = true;
        if (servicioFinalizar.getDLatitude().trim().equals("")) {
            result = false;
        }
        return result;
    }

    /**
     * The toolbar's up arrow closes the screen without sending anything.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
