/*
 * Looks up a company's REST and socket server addresses by company code and saves them in
 * ServidoresSP, where ActivateActivity reads the REST address to build its client. Verify queries
 * a fixed lookup server, and mostrarDatos displays the returned addresses along with the Accept
 * button. Accept stores the code and both addresses. Delete removes those three keys. At start,
 * validarExistenciaIpEmpresa restores the saved state when both addresses exist.
 */
package com.briralio.platcarc.presentation;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briralio.platcarc.R;
import com.briralio.platcarc.domains.entities.Empresa;
import com.briralio.platcarc.persistence.ServidoresSP;
import com.briralio.platcarc.restfull.RestUrl;
import com.briralio.platcarc.restfull.retrofit.SedeWS;
import com.briralio.platcarc.util.Util;
import com.google.inject.Inject;

import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

import roboguice.activity.RoboActionBarActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_servidores)
public class ActivateServidor extends RoboActionBarActivity {


    private final String TAG = ActivateServidor.class.getName();
    @InjectView(R.id.tvIpRest) TextView tvIpRest;
    @InjectView(R.id.tvIpSocket) TextView tvIpSocket;
    @InjectView(R.id.etCodigoEmpresa) EditText etCodigoEmpresa;
    @InjectView(R.id.lyIpServidores) LinearLayout lyIpServidores;
    @InjectView(R.id.btnVerificar) Button btnVerificar;
    @InjectView(R.id.btnAceptar) Button btnAceptar;
    @InjectView(R.id.btnBorrar) Button btnBorrar;
    private SedeWS sedeWS;
    @Inject
    ServidoresSP servidoresSP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // An empty code is rejected here; whitespace-only text is sent as is.
        btnVerificar.setOnClickListener(v->{
            if(!etCodigoEmpresa.getText().toString().isEmpty()) {
                obtenerDatos(etCodigoEmpresa.getText().toString());
            } else {
                Util.message(this,"Ingrese un código de empresa.");
            }
        });

        // Saves whatever the address fields currently show, which may be freshly looked-up values
        // or the ones restored from ServidoresSP.
        btnAceptar.setOnClickListener(v -> {
            servidoresSP.setEmpresaCodigo(etCodigoEmpresa.getText().toString());
            servidoresSP.setEmpresaRest(tvIpRest.getText().toString());
            servidoresSP.setEmpresaSocket(tvIpSocket.getText().toString());
            v.setVisibility(View.GONE);
            btnBorrar.setVisibility(View.VISIBLE);
            Util.message(this,"Has establecido estas direcciones para la conexión del servidor");

        });

        //Esto sucede cuando quieren borrar el código de empresa ingrezado
        btnBorrar.setOnClickListener(v -> {
            // The key names must match the ones ServidoresSP uses for the code, REST and socket
            // values; otherwise the entries stay saved.
            servidoresSP.removeItem("empresa_codigo");
            servidoresSP.removeItem("empresa_rest");
            servidoresSP.removeItem("empresa_socket");
            lyIpServidores.setVisibility(View.GONE);
            v.setVisibility(View.GONE);
        });
        // Runs before the Retrofit client exists, which is fine because it only reads ServidoresSP
        // and sets views.
        validarExistenciaIpEmpresa();
        // The lookup always goes to this fixed server, independent of any company server already
        // saved.
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("http://servidor.example")
                .build();

        sedeWS = retrofit.create(SedeWS.class);
    }

    private void obtenerDatos(String nombre) {
        // A null response or body is reported as an unknown code, the same as a failed call.
        sedeWS.getDatosEmpresa(RestUrl.WS_OBTENER_DATOS_SERVIDOR,nombre).enqueue(new Callback<Empresa>() {
            @Override
            public void onResponse(Response<Empresa> response) {
                if (response!=null){
                    if (response.body() != null) {
                        Log.e(TAG, response.body().toString());
                        mostrarDatos(response.body());
                    } else {
                        Util.message(ActivateServidor.this, "El código ingresado no existe");

                    }
                } else {
                    Util.message(ActivateServidor.this, "El código ingresado no existe");

                }

            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                Util.message(ActivateServidor.this, "El código ingresado no existe");
                Log.e(TAG, "Error al cargar la empresa");
            }
        });
    }

    /**
     * Showing Accept lets the user save the looked-up addresses; nothing is stored until it is
     * pressed.
     */
    private void mostrarDatos(Empresa empresa) {
        if(empresa!=null){
            tvIpRest.setText(empresa.getIpRest());
            tvIpSocket.setText(empresa.getIpSocket());
            lyIpServidores.setVisibility(View.VISIBLE);
            btnAceptar.setVisibility(View.VISIBLE);
        } else {
            btnAceptar.setVisibility(View.GONE);
            btnBorrar.setVisibility(View.GONE);
            lyIpServidores.setVisibility(View.GONE);
        }
    }

    private void validarExistenciaIpEmpresa() {

        // Both the REST and socket values must be present; with only one saved, the address panel
        // stays hidden.
        if(servidoresSP.getEmpresaRest()!=null && servidoresSP.getEmpresaSocket()!=null) {
            tvIpRest.setText(servidoresSP.getEmpresaRest());
            tvIpSocket.setText(servidoresSP.getEmpresaSocket());
            etCodigoEmpresa.setText(servidoresSP.getEmpresaCodigo());
            lyIpServidores.setVisibility(View.VISIBLE);
            btnVerificar.setVisibility(View.VISIBLE);
            // Accept is hidden because these values are already saved; Delete is offered instead.
            btnAceptar.setVisibility(View.GONE);
            btnBorrar.setVisibility(View.VISIBLE);

        } else {
            lyIpServidores.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
