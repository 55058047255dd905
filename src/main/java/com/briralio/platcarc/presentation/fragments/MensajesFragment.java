/*
 * Lets the driver exchange messages with the call centre: lists stored messages and sends new
 * ones. Stored messages are kept as a JSON string in MensajesSP; cargarMensajesRecibidos decodes
 * them into the list on resume and on menu update. A predefined text chosen in a dialog is posted
 * to the server by enviarMensaje. When the server reports success, it is appended to storage as a
 * sent message and the list is reloaded. Free-text messages are handed off to MensajesActivity
 * along with the recipient id taken from the host activity's intent.
 */
package com.briralio.platcarc.presentation.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.briralio.platcarc.MainActivity;
import com.briralio.platcarc.R;
import com.briralio.platcarc.domains.entities.Mensaje;
import com.briralio.platcarc.persistence.ConductorSP;
import com.briralio.platcarc.persistence.MensajesSP;
import com.briralio.platcarc.persistence.ServidoresSP;
import com.briralio.platcarc.presentation.MensajesActivity;
import com.briralio.platcarc.presentation.adapters.MensajesAdapter;
import com.briralio.platcarc.restfull.RestUrl;
import com.briralio.platcarc.restfull.retrofit.ConductorWS;
import com.briralio.platcarc.util.Util;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class MensajesFragment extends RoboFragment {

    final String TAG = getClass().getSimpleName();
    /**
     * Sent as tipo_usuario so the server treats the message as coming from the driver.
     */
    private static String EMISOR_CONDUCTOR = "CO";
    private static String EMISOR_CALLCENTER = "CC";
    private ConductorWS conductorWS;
    @InjectView(R.id.lvMensajesRecibidos) ListView lvMensajesRecibidos;
    @InjectView(R.id.btnMensajePred) Button btnMensajePred;
    @InjectView(R.id.btnMensajeLibre) Button btnMensjaLibre;

    @Inject MensajesSP mensajesSP;
    @Inject ConductorSP conductorSP;
    @Inject ServidoresSP servidoresSP;
    /**
     * Injected, then replaced in onViewCreated by the intent extra "emisor_id"; it becomes null
     * when the intent lacks that extra.
     */
    @Inject String destinatarioId;
    private MainActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity, otherwise this cast throws ClassCastException.
        mActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mensajes, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The base URL is read from stored server settings each time the view is created, before
        // any message can be sent.
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(servidoresSP.getEmpresaRest())
                .build();

        conductorWS = retrofit.create(ConductorWS.class);

        setHasOptionsMenu(true);

        if(mActivity.getIntent() != null) {
            destinatarioId = mActivity.getIntent().getStringExtra("emisor_id");
        }


        // Offers the texts of the array_mensajes resource. Picking one sends it only when
        // Util.hasInternetConnection reports a connection; otherwise a warning is shown.
        btnMensajePred.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builderSingle = new AlertDialog.Builder(mActivity);
                String[] mArray = getResources().getStringArray(R.array.array_mensajes);

                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mActivity, R.layout.spinner_item, mArray);

                builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String mensaje = arrayAdapter.getItem(which);

                        if (Util.hasInternetConnection(mActivity)) {
                            enviarMensaje(mensaje);
                        } else {
                            Util.message(mActivity, getString(R.string.low_internet));
                        }

                    }
                });
                builderSingle.show();
            }
        });

        // Free text is written in MensajesActivity, which receives the recipient under the key
        // "destinatarioId".
        btnMensjaLibre.setOnClickListener(v -> {
            Intent intent = new Intent(mActivity, MensajesActivity.class);
            intent.putExtra("destinatarioId", destinatarioId);
            startActivity(intent);
        });
    }

    /**
     * Decodes the stored JSON with a TypeToken for List<Mensaje> and reverses it, so the last
     * stored message is shown first. When nothing is stored, it only logs and leaves the list as
     * it is.
     */
    private void cargarMensajesRecibidos() {
        Gson gson = new Gson();
        Type type = new TypeToken<List<Mensaje>>(){}.getType();

        if(mensajesSP.getMensajes() != null) {
            List<Mensaje> lstMensajesRecibidos = gson.fromJson(mensajesSP.getMensajes(), type);
            Collections.reverse(lstMensajesRecibidos);
            MensajesAdapter adapter = new MensajesAdapter(mActivity, R.layout.item_list_mensaje, lstMensajesRecibidos);
            lvMensajesRecibidos.setAdapter(adapter);
        } else {
            Log.i(TAG, "Lista de mensajes de SP vacia");
        }
    }

    private void enviarMensaje(final String mensaje) {
        // A non-cancelable dialog blocks the screen until either callback dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(mActivity, null, getString(R.string.waitPlease), true);
        progressDialog.setCancelable(false);

        // The body holds only the text and the sender type; the recipient id is not part of it.
        JsonObject jsonRequest = new JsonObject();
        jsonRequest.addProperty("mensaje", mensaje);
        jsonRequest.addProperty("tipo_usuario", EMISOR_CONDUCTOR);

        conductorWS.enviarMensaje(RestUrl.WS_ENVIAR_MENSAJE, conductorSP.getToken(), jsonRequest)
                .enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Response<JsonObject> response) {
                // Only a body whose "result" is true leads to a local copy, marked as sent with
                // the driver id and the current time, being stored and shown. A false result shows
                // an error. A missing body or a body without "result" just closes the dialog.
                if (response.body() != null) {
                    if (response.body().has("result")) {
                        if (response.body().get("result").getAsBoolean()) {
                            Mensaje ms = new Mensaje();
                            ms.setMensaje(mensaje);
                            ms.setIdRemitente(conductorSP.getId());
                            ms.setTipo(Mensaje.MENSAJE_ENVIADO);
                            ms.setFechaMensaje(new Date());
                            mensajesSP.addMensaje(ms);
                            cargarMensajesRecibidos();
                        } else {
                            Util.message(mActivity, getResources().getString(R.string.internet_problem));
                        }
                    }
                }
                // Dismissed on every response path, including the ones that show nothing.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Throwable t) {
                Util.message(mActivity, getResources().getString(R.string.internet_problem));
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_mensajes, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_update:
                // Only re-reads local storage; no server request is made here.
                cargarMensajesRecibidos();
                Util.message(mActivity, getString(R.string.lista_msjs_actualizada));
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the list from storage each time the fragment becomes visible, picking up
        // messages stored while it was away.
        cargarMensajesRecibidos();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
