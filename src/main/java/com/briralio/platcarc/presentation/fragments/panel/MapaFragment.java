/*
 * Shows the driver's map and the service the backend has assigned, and lets the driver call the
 * client, report arrival and start the trip. Each resume registers a receiver for five broadcasts
 * and asks the backend for the assigned service, and each pause unregisters it. The shown service
 * lives in the field servicio: mostrarServicio sets it, and every button action checks it before
 * calling the backend. Confirm requests go through enviar, which shows a wait dialog and runs a
 * follow-up only when the answer carries result true.
 */
package com.briralio.platcarc.presentation.fragments.panel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briralio.platcarc.MainActivity;
import com.briralio.platcarc.R;
import com.briralio.platcarc.domains.entities.Servicio;
import com.briralio.platcarc.persistence.ConductorSP;
import com.briralio.platcarc.persistence.ServiciosSP;
import com.briralio.platcarc.persistence.ServidoresSP;
import com.briralio.platcarc.presentation.FinalizarServicioActivity;
import com.briralio.platcarc.restfull.RestUrl;
import com.briralio.platcarc.restfull.retrofit.ConductorWS;
import com.briralio.platcarc.util.Static;
import com.briralio.platcarc.util.Util;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.inject.Inject;

import org.apache.commons.lang.WordUtils;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * Map tab: the driver's position on the map and the assigned service, with call, arrival and
 * start actions. Listens to the tracker and push broadcasts while resumed.
 */
public class MapaFragment extends RoboFragment {
    private final String TAG = getClass().getSimpleName();
    /**
     * Host activity, cast in onAttach; the receiver uses it to stop the tracker, and the network,
     * dialog and message calls use it as their context.
     */
    private MainActivity mActivity;

    @Inject
    ConductorSP conductorSP;
    @Inject
    ServiciosSP serviciosSP;
    @Inject
    ServidoresSP servidoresSP;

    @InjectView(R.id.mapView) MapView mapView;
    @InjectView(R.id.lyServicioAsignado) LinearLayout lyServicioAsignado;
    @InjectView(R.id.lyContent) LinearLayout lyContent;
    @InjectView(R.id.tvCabeceraAsignado) TextView tvCabeceraAsignado;
    @InjectView(R.id.tvName) TextView tvName;
    @InjectView(R.id.tvAddress) TextView tvAddress;
    @InjectView(R.id.tvDireccionDestino) TextView tvDireccionDestino;
    @InjectView(R.id.tvHour) TextView tvHour;
    @InjectView(R.id.tvPrecio) TextView tvPrecio;
    @InjectView(R.id.tvNota) TextView tvNota;
    @InjectView(R.id.tvOcultar) TextView tvOcultar;
    @InjectView(R.id.imgPayment) ImageView imgPayment;
    @InjectView(R.id.imgMarkerTop) ImageView imgMarkerTop;
    @InjectView(R.id.imgDesconexionSocket) ImageView imgDesconexionSocket;
    @InjectView(R.id.btnLlamarCliente) Button btnLlamarCliente;
    @InjectView(R.id.btnNotificarLlegada) Button btnNotificarLlegada;
    @InjectView(R.id.btnStartService) Button btnStartService;
    @InjectView(R.id.btnMap) Button btnMap;

    /**
     * Built in onViewCreated against the stored company REST address; onResume uses it, and the
     * fragment lifecycle runs onViewCreated first.
     */
    private ConductorWS conductorWS;
    /**
     * The service on screen, or null when there is none; the call, arrival, start and map buttons
     * do nothing while it is null.
     */
    private Servicio servicio;

    private final BroadcastReceiver receptor = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Static.BROADCAST_POSITION.equals(action)) {
                // The tracker sends the coordinates as strings.
                try {
                    // A missing extra makes parseDouble throw NullPointerException and a
                    // non-numeric one throws NumberFormatException; both leave the camera where it
                    // is.
                    mapView.moveCamera(new LatLng(Double.parseDouble(intent.getStringExtra("Latitude")),
                            Double.parseDouble(intent.getStringExtra("Longitude"))));
                } catch (NullPointerException | NumberFormatException e) {
                    Log.e(TAG, "Posicion invalida", e);
                }
            } else if (Static.BROADCAST_ESTADO.equals(action)) {
                // A true value hides the socket disconnection icon; false or a missing extra shows
                // it.
                imgDesconexionSocket.setVisibility(intent.getBooleanExtra("estado", false) ? View.GONE : View.VISIBLE);
            } else if (Static.BROADCAST_CANCELACION_SERVICIO.equals(action)) {
                // A cancelled service is removed from storage and the panel is hidden, without
                // asking the backend.
                serviciosSP.cleanAll();
                mostrarServicio(null);
            } else if (Static.BROADCAST_DESCONEXION.equals(action) || Static.BROADCAST_SUSPENSION.equals(action)) {
                // A disconnection and a suspension both stop the activity's GPS tracker service;
                // the panel stays as it is.
                mActivity.stopGPSTrackerService();
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host activity is MainActivity.
        mActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mapa, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Gson turns the JSON bodies into Servicio and JsonObject; the base URL is read from
        // ServidoresSP each time the view is created.
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(servidoresSP.getEmpresaRest())
                .build();
        conductorWS = retrofit.create(ConductorWS.class);

        // The panel starts hidden until the request in onResume returns a service.
        mostrarServicio(null);

        btnLlamarCliente.setOnClickListener(v -> {
            if (servicio != null) {
                Util.callPhone(mActivity, servicio.getTelefono());
            }
        });
        btnNotificarLlegada.setOnClickListener(v -> notificarLlegada());
        btnStartService.setOnClickListener(v -> iniciarServicio());
        // Toggles only the details body, and the header stays visible; any state other than
        // VISIBLE, INVISIBLE included, turns it VISIBLE.
        tvOcultar.setOnClickListener(v ->
                lyContent.setVisibility(lyContent.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        btnMap.setOnClickListener(v -> centrarEnOrigen());
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Static.BROADCAST_POSITION);
        filter.addAction(Static.BROADCAST_ESTADO);
        filter.addAction(Static.BROADCAST_CANCELACION_SERVICIO);
        filter.addAction(Static.BROADCAST_DESCONEXION);
        filter.addAction(Static.BROADCAST_SUSPENSION);
        // Registered on every resume and unregistered on every pause, so the pair stays balanced
        // and broadcasts sent while paused are not seen here.
        mActivity.registerReceiver(receptor, filter);

        // Refreshes the assigned service each time the screen returns, after the receiver is in
        // place.
        obtenerServicioAsignado();
    }

    @Override
    public void onPause() {
        super.onPause();
        mActivity.unregisterReceiver(receptor);
    }

    private void obtenerServicioAsignado() {
        // When offline, no request is made and the panel keeps whatever it showed before.
        if (!Util.hasInternetConnection(mActivity)) {
            return;
        }
        // The driver's token from ConductorSP goes with the request.
        conductorWS.getServicioAsignadoConductor(RestUrl.WS_OBTENER_SERVICIO_ASIGNADO, conductorSP.getToken()).enqueue(new Callback<Servicio>() {
            @Override
            public void onResponse(Response<Servicio> response) {
                // A service without id means none is assigned.
                if (response.isSuccess() && response.body() != null && response.body().getId() != 0) {
                    // The id and state are saved in ServiciosSP before the panel is shown; the id
                    // is stored as text, so 57 becomes "57".
                    Servicio s = response.body();
                    serviciosSP.setId(String.valueOf(s.getId())).setEstado(s.getEstado());
                    mostrarServicio(s);
                } else {
                    mostrarServicio(null);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A failed call is only logged; the panel is not changed.
                Log.e(TAG, "Error al obtener servicio asignado", t);
            }
        });
    }

    /**
     * Fills the panel with the service, or hides it when there is none.
     */
    private void mostrarServicio(Servicio s) {
        // Stored before the null check, so hiding the panel also clears servicio and turns the
        // buttons into no-ops.
        servicio = s;
        if (s == null) {
            lyServicioAsignado.setVisibility(View.GONE);
            return;
        }
        tvCabeceraAsignado.setText("N° Servicio : " + s.getCodigo());
        // WordUtils.capitalize upper-cases the first letter of each word and leaves the rest, so
        // "juan perez" shows as "Juan Perez".
        tvName.setText(WordUtils.capitalize(s.getNombres()));
        tvAddress.setText(s.getOrigen());
        // A null or empty destination shows "No establecido" in its place.
        tvDireccionDestino.setText(s.getDestino() == null || s.getDestino().isEmpty() ? "No establecido" : s.getDestino());
        tvHour.setText(s.getHora());
        // The currency comes from ConductorSP, joined to the price by a space: a currency of S/
        // and a price of 12.5 give "S/ 12.5".
        tvPrecio.setText(conductorSP.getMoneda() + " " + s.getPrecio());
        tvNota.setText(s.getNota());
        // The panel is shown only after every field is filled.
        lyServicioAsignado.setVisibility(View.VISIBLE);
    }

    private void centrarEnOrigen() {
        if (servicio == null) {
            return;
        }
        try {
            // The origin coordinates are strings; a null or non-numeric one throws, is logged, and
            // leaves the camera where it is.
            mapView.moveCamera(new LatLng(Double.parseDouble(servicio.getOLatitude()), Double.parseDouble(servicio.getOLongitude())));
        } catch (NullPointerException | NumberFormatException e) {
            Log.e(TAG, "Origen sin coordenadas", e);
        }
    }

    private JsonObject datosServicio() {
        // Body shared by the arrival and start requests, holding only the service id, e.g.
        // {"servicio_id":57}; both callers check servicio for null first.
        JsonObject jsonRequest = new JsonObject();
        jsonRequest.addProperty("servicio_id", servicio.getId());
        return jsonRequest;
    }

    private void notificarLlegada() {
        if (servicio == null) {
            return;
        }
        // On result true a short confirmation is shown; nothing local changes.
        enviar(conductorWS.notificaLlegadaPuerta(RestUrl.WS_NOTIFICAR_LLEGADA_CONDUCTOR, conductorSP.getToken(), datosServicio()),
                () -> Util.message(mActivity, "Llegada notificada al cliente"));
    }

    private void iniciarServicio() {
        if (servicio == null) {
            return;
        }
        enviar(conductorWS.iniciarServicio(RestUrl.WS_INICIAR_SERVICIO_TAXI, conductorSP.getToken(), datosServicio()), () -> {
            // The state is set in storage and on the object before serialising, so
            // FinalizarServicioActivity receives the service already in progress.
            serviciosSP.setEstado(Servicio.EST_EN_PROCESO);
            servicio.setEstado(Servicio.EST_EN_PROCESO);
            Intent intent = new Intent(mActivity, FinalizarServicioActivity.class);
            // The service is passed as Gson JSON under the key servicioFinalizar.
            intent.putExtra("servicioFinalizar", new Gson().toJson(servicio));
            startActivity(intent);
        });
    }

    /**
     * Sends the request with a wait dialog; runs {@code alConfirmar} when the backend confirms it.
     */
    private void enviar(Call<JsonObject> call, Runnable alConfirmar) {
        // Indeterminate dialog, dismissed first on both the response and the failure path.
        final ProgressDialog progressDialog = ProgressDialog.show(mActivity, null, getString(R.string.waitPlease), true);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Response<JsonObject> response) {
                progressDialog.dismiss();
                // A 2xx response without result true counts as an internal error, not a network
                // one.
                if (esResultadoPositivo(response)) {
                    alConfirmar.run();
                } else {
                    Util.message(mActivity, getString(R.string.error_interno));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                progressDialog.dismiss();
                // Only a transport failure reaches this method, so it reports a connection
                // problem.
                Util.message(mActivity, getString(R.string.problem_internet));
            }
        });
    }

    /**
     * True when the answer is a 2xx whose body has "result" true.
     */
    private boolean esResultadoPositivo(Response<JsonObject> response) {
        // A 200 with {"result":true} passes; a 200 with {} or {"result":false}, or any error
        // status, fails, and the has check keeps get from returning null.
        return response.isSuccess() && response.body() != null && response.body().has("result")
                && response.body().get("result").getAsBoolean();
    }
}
