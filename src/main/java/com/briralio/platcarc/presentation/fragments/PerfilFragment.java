/*
 * Shows the signed-in driver's profile from stored preferences and offers two actions: resending
 * the current position with the stored availability state, and signing out after a confirmation
 * dialog. onViewCreated builds a Retrofit client from the stored company base URL, fills the
 * views, wires both click handlers and starts a one-shot location request whose result lands in
 * posConductor. Resending reads posConductor and posts it to the availability endpoint. Signing
 * out posts availability "D" and, once the server echoes "D", stops the tracker service, clears
 * the three preference stores and finishes the activity. mActivity comes from onAttach and
 * conductorWS from onViewCreated, so both handlers rely on that lifecycle order.
 */
package com.briralio.platcarc.presentation.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.briralio.platcarc.MainActivity;
import com.briralio.platcarc.R;
import com.briralio.platcarc.components.Intents;
import com.briralio.platcarc.components.services.TaximetroZonalService;
import com.briralio.platcarc.persistence.ConductorSP;
import com.briralio.platcarc.persistence.MensajesSP;
import com.briralio.platcarc.persistence.ServidoresSP;
import com.briralio.platcarc.restfull.RestUrl;
import com.briralio.platcarc.restfull.retrofit.ConductorWS;
import com.briralio.platcarc.util.RoundedImageView;
import com.briralio.platcarc.util.Util;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang.WordUtils;

import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class PerfilFragment extends RoboFragment {
    /**
     * Log tag taken from the runtime class name.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Host activity, set in onAttach; the cast there means this fragment only works inside
     * MainActivity.
     */
    private MainActivity mActivity;

    /**
     * Views injected by RoboGuice from the inflated layout; they can be used from onViewCreated
     * on.
     */
    @InjectView(R.id.tvCodConductor)
    TextView tvCodConductor;
    @InjectView(R.id.tvNombres)
    TextView tvNombres;
    @InjectView(R.id.tvCorreo)
    TextView tvCorreo;
    @InjectView(R.id.imgFoto)
    RoundedImageView imgFoto;
    @InjectView(R.id.cerrarSesion)
    TextView cerrarSesion;
    @InjectView(R.id.reenviarPosicion)
    TextView reenviarPosicion;

    /**
     * Preference-backed stores for messages, server addresses and driver data; resetearAplicacion
     * clears all three.
     */
    @Inject
    MensajesSP mensajesSP;
    @Inject
    ServidoresSP servidoresSP;
    @Inject
    ConductorSP conductorSP;

    /**
     * REST client for driver calls; it stays null until onViewCreated builds it.
     */
    private ConductorWS conductorWS;
    /**
     * Last location fix; null until the first fix arrives, then replaced on each later fix.
     */
    private LatLng posConductor;
    /**
     * The one-shot listener currently registered, kept so it can be removed on a new request or in
     * onDestroy.
     */
    private LocationListener locListener;

    @Override
    public void onAttach(Activity mActivity) {
        super.onAttach(mActivity);
        // A host that is not a MainActivity fails here with a ClassCastException.
        this.mActivity = (MainActivity) mActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        // Asks for an options menu, but onCreateOptionsMenu only calls super, so no items are
        // added here.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_perfil, group, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new client is built each time the view is created, pointed at the company REST base
        // URL stored in servidoresSP, with Gson converting the JsonObject bodies.
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(servidoresSP.getEmpresaRest())
                .build();

        conductorWS = retrofit.create(ConductorWS.class);

        // Fills the profile views before the handlers are attached.
        showDriverProfile();
        cerrarSesion.setOnClickListener(new OnClickResetearAplicacion());
        reenviarPosicion.setOnClickListener(new OnClickReenviarPosicion());
        // Starts the first location request early, so a fix may already be stored by the time the
        // resend button is tapped.
        obtenerPosicionActual();
    }


    /* Inicio Obteniendo Posicion : Coordenadas */
    private void obtenerPosicionActual() {
        final LocationManager locManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        // One-shot listener: it keeps the first fix and then unregisters itself. One still waiting
        // for a fix is removed here by the next request, or in onDestroy.
        if (locListener != null) locManager.removeUpdates(locListener);
        locListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Copies the fix into a LatLng; only latitude and longitude are kept.
                posConductor = new LatLng(location.getLatitude(), location.getLongitude());
                try {
                    // Unregistering inside the callback is what makes the listener one-shot; a
                    // later request registers a fresh listener.
                    locManager.removeUpdates(this);
                } catch (SecurityException e) {
                    Log.e(TAG, "Error", e);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };

        try {
            // Zero time and distance ask for the next fix as soon as possible. Updates arrive on
            // the main looper, so posConductor is written on the same thread that reads it in the
            // click handlers. Without location permission the SecurityException is only logged, and
            // with no enabled provider nothing is requested; posConductor keeps its old value.
            String provider = getBestProviderName();
            if (provider != null)
                locManager.requestLocationUpdates(provider, 0, 0, locListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            Log.e(TAG, "Error", e);
        }
    }

    /**
     * Picks the provider name that matches the criteria below, or returns null.
     */
    private String getBestProviderName() {
        LocationManager locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // Criteria ask for fine accuracy with speed data, allow high power and cost, and skip
        // altitude and bearing.
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setSpeedRequired(true);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        // The true argument limits the choice to enabled providers; obtenerPosicionActual skips
        // the request when this is null.
        String provider = locationManager.getBestProvider(criteria, true);
        Log.d(TAG, "getBestProviderName ::::: " + provider);
        return provider;
    }
    /* Fin Obteniendo Posicion : Coordenadas */


    private void showDriverProfile() {
        // WordUtils.capitalize uppercases the first letter of each space-separated word, so "first
        // last" becomes "First Last"; the rest of each word is left as stored.
        tvNombres.setText(WordUtils.capitalize(conductorSP.getFullName()));
        tvCorreo.setText(conductorSP.getEmail());
        tvCodConductor.setText(conductorSP.getCod());

        // Logs the stored photo location at error level on every display.
        Log.e(TAG,"Foto: " + conductorSP.getFoto());
        // Picasso loads the photo asynchronously and puts it into imgFoto when it is ready.
        Picasso.with(mActivity).load(conductorSP.getFoto()).into(imgFoto);
    }

    /**
     * Clears the driver, message and server stores, then finishes the host activity, so the next
     * start has no stored session or server address.
     */
    private void resetearAplicacion() {
        conductorSP.cleanAll();
        mensajesSP.cleanAll();
        servidoresSP.cleanAll();
        mActivity.finish();
    }

    private void mostartDialogoConfirmacion() {
        LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A custom layout supplies the title, message and both buttons.
        View view = layoutInflater.inflate(R.layout.dialog_personalizado, null);
        AlertDialog.Builder db = new AlertDialog.Builder(mActivity);
        // Not cancelable, so the dialog closes only through its two buttons.
        db.setCancelable(false);
        db.setView(view);

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvMensaje = (TextView) view.findViewById(R.id.tvMensaje);
        Button tvCancelar = (Button) view.findViewById(R.id.tvCancelar);
        Button tvCerrar = (Button) view.findViewById(R.id.tvAceptar);

        tvTitle.setText(R.string.mensaje_title);
        tvMensaje.setText(R.string.confir_cs);
        tvCerrar.setText(R.string.resetear);

        // show() creates and displays the dialog; the button listeners below are attached to views
        // already on screen.
        final AlertDialog alert = db.show();

        db.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                alert.dismiss();
            }
        });

        // The cancel button is made visible and only closes the dialog.
        tvCancelar.setVisibility(View.VISIBLE);
        tvCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        tvCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The dialog closes before the request, so nothing on screen shows that the call
                // is pending.
                alert.dismiss();
                JsonObject jsonRequest = new JsonObject();
                jsonRequest.addProperty("disponibilidad", "D");
                // Same endpoint as the resend action, with the stored token; the body only sets
                // availability "D".
                conductorWS.setDesconectarConductor(RestUrl.WS_CAMBIAR_DISPONIBILIDAD_CONDUCTOR, conductorSP.getToken(), jsonRequest).enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Response<JsonObject> response) {
                        if (response.isSuccess()) {
                            if (response.body().has("result")) {
                                // Only a "D" echo ends the session; "serv-proc" and
                                // "error-interno" show a message and keep it; any other value is
                                // ignored.
                                if (response.body().get("result").getAsString().equals("D")) {
                                    // The tracker service is stopped before the preferences are
                                    // cleared and the activity finishes.
                                    stopGPSTrackerService();
                                    Util.message(mActivity, mActivity.getResources().getString(R.string.close_exit_session));
                                    resetearAplicacion();

                                } else if (response.body().get("result").getAsString().equals("serv-proc")) {
                                    Util.message(v.getContext(), mActivity.getResources().getString(R.string.noUpdDisponibilidad));
                                } else if (response.body().get("result").getAsString().equals("error-interno")) {
                                    Util.message(v.getContext(), mActivity.getResources().getString(R.string.error_interno));
                                }
                            } else {
                                Log.e(TAG, "No existe result");
                            }
                        } else {
                            // Non-success responses are only logged; the session stays as it was.
                            Log.e("Error Code", String.valueOf(response.code()));
                            Log.e("Error Body", response.errorBody().toString());
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // On a network failure the user is told that signing out did not work, and
                        // nothing is cleared.
                        Util.message(mActivity, mActivity.getResources().getString(R.string.no_close_exit_session));
                    }
                });
            }
        });
    }

    /**
     * Stops the tracker service with an intent whose action is STOP_FOREGROUND_SERVICE; it is used
     * by the sign-out path.
     */
    public void stopGPSTrackerService() {
        Intent serviceIntent = new Intent(mActivity, TaximetroZonalService.class);
        serviceIntent.setAction(Intents.STOP_FOREGROUND_SERVICE);
        mActivity.stopService(serviceIntent);
    }

    /**
     * Sign-out only opens the confirmation dialog; the request is sent from that dialog.
     */
    class OnClickResetearAplicacion implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mostartDialogoConfirmacion();
        }
    }

    /**
     * Resends the last known position together with the stored availability.
     */
    class OnClickReenviarPosicion implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Without a connection nothing is requested, neither a fix nor the network call.
            if (Util.hasInternetConnection(mActivity)) {
                // The fix asked for here arrives later through the listener, so the check below
                // sees the position from an earlier request; on the first taps it may still be
                // null.
                obtenerPosicionActual();
                if (posConductor != null) {
                    JsonObject jsonRequest = new JsonObject();
                    // Coordinates are sent as decimal strings, for example latitude -12.05 becomes
                    // "-12.05".
                    jsonRequest.addProperty("latitud", String.valueOf(posConductor.latitude));
                    jsonRequest.addProperty("longitud", String.valueOf(posConductor.longitude));
                    // Necesito mantener el estado de disponibilidad que se tiene
                    jsonRequest.addProperty("disponibilidad", conductorSP.getEstadoDisponibilidad());

                    Log.d(TAG, "Json request a backend : " + jsonRequest.toString());
                    // Indeterminate, non-cancelable progress dialog; every path through both
                    // callbacks dismisses it.
                    final ProgressDialog progressDialog = ProgressDialog.show(mActivity, null, getString(R.string.waitPlease), true);
                    progressDialog.setCancelable(false);
                    conductorWS.setCambiarCnxConductor(RestUrl.WS_CAMBIAR_DISPONIBILIDAD_CONDUCTOR, conductorSP.getToken(), jsonRequest).enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Response<JsonObject> response) {
                            if (response.isSuccess()) {
                                if (response.body().has("result")) {
                                    // The reply sets the new state: "C" stores "C" and starts
                                    // tracking through the activity, "D" stores "D" and stops it,
                                    // and "no-coord" or "error-interno" only show a message.
                                    if (response.body().get("result").getAsString().equals("C")) {
                                        conductorSP.setEstadoDisponibilidad("C");
                                        mActivity.startGPSTrackerService();
                                        Util.message(mActivity, getResources().getString(R.string.est_con));
                                    } else if (response.body().get("result").getAsString().equals("D")) {
                                        conductorSP.setEstadoDisponibilidad("D");
                                        mActivity.stopGPSTrackerService();
                                        Util.message(mActivity, getResources().getString(R.string.est_desc));
                                    } else if (response.body().get("result").getAsString().equals("no-coord")) {
                                        Util.message(mActivity, getResources().getString(R.string.posNoEstablecida));
                                    } else if (response.body().get("result").getAsString().equals("error-interno")) {
                                        Util.message(mActivity, getResources().getString(R.string.error_interno));
                                    }
                                } else {
                                    Log.e(TAG, "No existe result");
                                }
                            } else {
                                Log.e("Error Code", String.valueOf(response.code()));
                                Log.e("Error Body", response.errorBody().toString());
                            }
                            // Dismissed after every branch, including missing result and HTTP
                            // error responses.
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            // Network failures show the generic internal error message.
                            Util.message(mActivity, getResources().getString(R.string.error_interno));
                            Log.e(TAG, "Problema act. estado");
                            progressDialog.dismiss();
                        }
                    });
                } else {
                    // Reached when no fix has arrived yet; no request is sent.
                    Util.message(v.getContext(), getResources().getString(R.string.posNoEstablecida));
                }
            } else {
                Util.message(v.getContext(), getResources().getString(R.string.problem_internet));
            }
        }
    }

    /**
     * Adds no items of its own.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a listener that is still waiting for its first fix, so no update arrives after
        // the fragment is destroyed.
        if (locListener != null)
            ((LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locListener);
    }
}
