/*
 * Lets the user type a message, send it to the server, and keep a local copy once it is accepted.
 * onCreate sets up the toolbar with a title from a resource array, builds the Retrofit client from
 * the stored server URL, and wires the send button, which rejects blank text. enviarMensaje posts
 * the trimmed text with the stored token. On a true result it saves the text through mensajesSP as
 * a sent message and closes the screen.
 */
package com.briralio.platcarc.presentation;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.briralio.platcarc.R;
import com.briralio.platcarc.domains.entities.Mensaje;
import com.briralio.platcarc.persistence.ConductorSP;
import com.briralio.platcarc.persistence.MensajesSP;
import com.briralio.platcarc.persistence.ServidoresSP;
import com.briralio.platcarc.restfull.RestUrl;
import com.briralio.platcarc.restfull.retrofit.ConductorWS;
import com.briralio.platcarc.util.Util;
import com.google.gson.JsonObject;
import com.google.inject.Inject;

import java.util.Date;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

import roboguice.activity.RoboActionBarActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_mensaje)
public class MensajesActivity extends RoboActionBarActivity {

    /**
     * Static, so it is shared across instances and refilled on each onCreate. Only index 1 is
     * read, for the subtitle.
     */
    private static String[] mNavigationDrawerItemTitles;
    @InjectView(R.id.txtNuevoMensaje)
    EditText txtNuevoMensaje;
    @InjectView(R.id.btnEnviarMensaje)
    Button btnEnviarMensaje;
    private ConductorWS conductorWS;
    @Inject
    MensajesSP mensajesSP;
    @Inject
    ServidoresSP servidoresSP;
    @Inject
    ConductorSP conductorSP;
    private String TAG = MensajesActivity.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        // Listado de opciones del menu
        mNavigationDrawerItemTitles = getResources().getStringArray(R.array.navigation_items_array);

        assert getSupportActionBar() != null;

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(null);
        // Reading index 1 requires navigation_items_array to hold at least two entries.
        getSupportActionBar().setSubtitle(Html.fromHtml("<font color=\"#FFFFFF\">" + mNavigationDrawerItemTitles[1] + "</font>"));

        // servidoresSP is injected by this point and supplies the base URL. The send path below is
        // what uses conductorWS.
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(servidoresSP.getEmpresaRest())
                .build();
        conductorWS = retrofit.create(ConductorWS.class);

        btnEnviarMensaje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input shows the empty-message notice and sends nothing;
                // otherwise the trimmed text is sent.
                if (!txtNuevoMensaje.getText().toString().trim().isEmpty()) {
                    enviarMensaje(txtNuevoMensaje.getText().toString().trim());
                } else {
                    Util.message(MensajesActivity.this, getString(R.string.mensaje_vacio));
                }
            }
        });

    }

    /**
     * mensaje is final because the callback stores it in the local Mensaje record after the server
     * confirms it.
     */
    private void enviarMensaje(final String mensaje) {

        final ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.waitPlease), true);
        progressDialog.setCancelable(false);

        JsonObject jsonRequest = new JsonObject();
        jsonRequest.addProperty("mensaje", mensaje);

        Call<JsonObject> call = conductorWS.enviarMensaje(RestUrl.WS_ENVIAR_MENSAJE, conductorSP.getToken(), jsonRequest);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Response<JsonObject> response) {
                // A null body or a body without "result" just closes the dialog. Only result false
                // shows the connection-problem message.
                if (response.body() != null) {
                    if (response.body().has("result")) {
                        if (response.body().get("result").getAsBoolean()) {

                            // The local record gets the device's current time, is tagged
                            // MENSAJE_ENVIADO, and uses the stored id as the sender.
                            Mensaje ms = new Mensaje();
                            ms.setMensaje(mensaje);
                            ms.setIdRemitente(conductorSP.getId());
                            ms.setTipo(Mensaje.MENSAJE_ENVIADO);
                            ms.setFechaMensaje(new Date());
                            mensajesSP.addMensaje(ms);
                            finish();
                        } else {
                            Util.message(MensajesActivity.this, getResources().getString(R.string.internet_problem));
                        }
                    }
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Throwable t) {
                // A network failure dismisses the dialog without any message, and the activity
                // stays open with the typed text.
                progressDialog.dismiss();
            }
        });
    }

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
