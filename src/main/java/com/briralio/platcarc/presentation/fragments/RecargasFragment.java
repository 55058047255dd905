/*
 * Shows the driver's current credit and lets them submit a credit top-up by choosing an amount and
 * a bank and entering an operation number. Once the view exists, onViewCreated builds a Retrofit
 * client for ConductorWS from the server stored in servidoresSP and, when online, calls
 * obtenerCreditoConductor. That call fills the credit label and replaces lstMontos and lstBancos,
 * and the two spinners are bound to those same lists. The button then reads the selected positions
 * back from those lists, and recargarCredito posts the top-up with the stored token. The refresh
 * menu item repeats the form fetch.
 */
package com.briralio.platcarc.presentation.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.briralio.platcarc.MainActivity;
import com.briralio.platcarc.R;
import com.briralio.platcarc.domains.entities.Banco;
import com.briralio.platcarc.domains.entities.Monto;
import com.briralio.platcarc.persistence.ConductorSP;
import com.briralio.platcarc.persistence.ServidoresSP;
import com.briralio.platcarc.presentation.adapters.BancosAdapter;
import com.briralio.platcarc.presentation.adapters.MontosAdapter;
import com.briralio.platcarc.restfull.RestUrl;
import com.briralio.platcarc.restfull.retrofit.ConductorWS;
import com.briralio.platcarc.util.Util;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class RecargasFragment extends RoboFragment
{
    /**
     * Log tag taken from the runtime class name, used by the callbacks when a response body is
     * missing or lacks a field.
     */
    private final String TAG = getClass().getSimpleName();

    @InjectView(R.id.spnMonto)  Spinner spnMonto;
    @InjectView(R.id.spnBancos) Spinner spnBancos;
    @InjectView(R.id.etNumeroOperacion) EditText etNumeroOperacion;
    @InjectView(R.id.btnRecargar)   Button btnRecargar;
    @InjectView(R.id.tvCreditoActual)   TextView tvCreditoActual;
    @Inject ServidoresSP servidoresSP;
    @Inject
    ConductorSP conductorSP;

    private MainActivity mActivity;
    private ConductorWS conductorWS;

    /**
     * Both lists start empty and are swapped for the server's lists in obtenerCreditoConductor;
     * while either is empty, realizarRecarga does nothing.
     */
    private List<Banco> lstBancos = new ArrayList<>();
    private List<Monto> lstMontos = new ArrayList<>();

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Keeps the host as MainActivity for Util calls, dialogs and adapters; any other host
        // activity fails this cast.
        mActivity = (MainActivity)activity;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // The super call comes first because RoboGuice fills the @InjectView fields here, and
        // btnRecargar is used on the next lines.
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        btnRecargar.setOnClickListener(v->realizarRecarga());

        // The base URL is read from servidoresSP each time the view is created, so conductorWS
        // follows the currently stored server.
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(servidoresSP.getEmpresaRest())
                .build();
        conductorWS = retrofit.create( ConductorWS.class );
        // Offline, only a message is shown and the spinners stay empty until the refresh menu item
        // succeeds.
        if(Util.hasInternetConnection(mActivity))
        {
            obtenerCreditoConductor();
        }
        else
            Util.message(mActivity,getString(R.string.conexion_re));
    }

    private void realizarRecarga() {
        // Guards against clicking before the form has loaded, since get() on an empty list would
        // throw.
        if(lstBancos.size()>0 && lstMontos.size()>0){

            // The spinner position indexes the same list its adapter was built from; position 2
            // whose Monto id is 5 sends "5", as ids travel as strings.
            String monto = String.valueOf(lstMontos.get(spnMonto.getSelectedItemPosition()).getId());
            String banco = String.valueOf(lstBancos.get(spnBancos.getSelectedItemPosition()).getId());

            String numOp  = etNumeroOperacion.getText().toString();

            // The whitespace check only decides whether to send; the untrimmed text is what gets
            // sent.
            if(!numOp.trim().isEmpty())
                recargarCredito(banco,numOp,monto);
            else
                Util.message(mActivity,getResources().getString(R.string.num_operacion_obligatorio));
        }
    }

    private void recargarCredito(String bancoId, String codOperacion, String monto)
    {
        // An indeterminate, non-cancelable dialog blocks further clicks until one of the callbacks
        // dismisses it.
        ProgressDialog progressDialog = ProgressDialog.show(mActivity, null, getString(R.string.waitPlease), true);
        progressDialog.setCancelable(false);

        JsonObject jsonRequest = new JsonObject();
        jsonRequest.addProperty("banco_id",bancoId);
        jsonRequest.addProperty("codigo_operacion",codOperacion);
        jsonRequest.addProperty("monto",monto);

        // The driver token from conductorSP goes with each request alongside the JSON body.
        Call<JsonObject> call = conductorWS.recargarCredito(RestUrl.WS_RECARGAR_CREDITO_CONDUCTOR, conductorSP.getToken(),jsonRequest);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Response<JsonObject> response) {
                if(response!=null && response.body() != null)
                {
                	if (response.body().has("result")) {

                		// The server's boolean decides the message: true means the top-up is being
                		// processed, false means the operation code was already used.
                		Boolean respuesta = response.body().get("result").getAsBoolean();

                        if (respuesta)
                        {
                            Util.message(mActivity, getResources().getString(R.string.recarga_en_proceso));
                        }
                        else
                            Util.message(mActivity,getResources().getString(R.string.codigo_operacion_utilizado));
                    } else {
                        Log.d(TAG, "No existe el campo result");
                    }
                }
                else Log.d(TAG,"json response null");

                // Dismissed on every response path, including a missing body or missing "result",
                // so the dialog never stays up after the server answers.
                progressDialog.dismiss();

            }

            @Override
            public void onFailure(Throwable t) {
                // Network or conversion failures show a generic connection message and also
                // release the dialog.
                Util.message(mActivity, getResources().getString(R.string.problem_internet));
                progressDialog.dismiss();
            }
        });

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu,inflater);
        // Adds the menu whose action_update item drives the refresh in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_asignados,menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id=item.getItemId();
        switch (id)
        {
            case R.id.action_update:
                // Refreshes credit, amounts and banks together; the event still goes to super
                // afterwards.
                obtenerCreditoConductor();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void obtenerCreditoConductor()
    {
        // This method checks connectivity on its own, so the menu path is guarded too.
        if(Util.hasInternetConnection(mActivity))
        {
            Call<JsonObject> call = conductorWS.getFormRecargas(RestUrl.WS_OBTENER_FORM_RECARGA, conductorSP.getToken());
            call.enqueue(new Callback<JsonObject>(){
                @Override
                public void onResponse(Response<JsonObject> response)
                {
                    if(response!=null && response.body() != null)
                    {
                        if (response.body().has("credito"))
                        {
                            // The currency from conductorSP is prefixed with a space, so currency
                            // "X" and credito "10" show "X 10"; the raw value is also saved as the
                            // stored balance.
                            String cred = conductorSP.getMoneda() + " " + response.body().get("credito").getAsString();
                            tvCreditoActual.setText(cred);
                            conductorSP.setSaldo(response.body().get("credito").getAsString());
                        }

                        Gson gson = new Gson();

                        if(response.body().has("montos_recarga"))
                        {
                            // Replaces the list reference instead of filling it, so the new
                            // adapter and realizarRecarga's index lookups see the same list.
                            lstMontos = gson.fromJson(response.body().get("montos_recarga").toString(), new TypeToken<List<Monto>>(){}.getType());
                            MontosAdapter adapter = new MontosAdapter(mActivity, R.layout.item_list_monto, lstMontos);
                            spnMonto.setAdapter(adapter);
                        }
                        if(response.body().has("bancos_recarga"))
                        {
                            // Same pattern for banks; a response without "bancos_recarga" leaves
                            // the previous list and adapter in place.
                            lstBancos = gson.fromJson(response.body().get("bancos_recarga").toString(), new TypeToken<List<Banco>>(){}.getType());

                            BancosAdapter adapter = new BancosAdapter(mActivity, R.layout.item_list_banco, lstBancos);
                            spnBancos.setAdapter(adapter);
                        }

                    }
                }
                @Override
                public void onFailure(Throwable t)
                {
                    t.printStackTrace();
                    // getString needs an attached fragment, so a failure that arrives after
                    // detaching stops here after logging.
                    if (!isAdded()) return;
                    tvCreditoActual.setText(getString(R.string.no_se_pudo_obtener_saldo));
                    Util.message(mActivity, getString(R.string.problem_internet));
                }
            });
        }else
        {
            // Offline the label shows the could-not-load text instead of a stale balance.
            tvCreditoActual.setText(getString(R.string.no_se_pudo_obtener_saldo));
            Util.message(mActivity,getString(R.string.problem_internet));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	// attachToRoot is false because the fragment manager adds the returned view to the
    	// container.
    	return inflater.inflate(R.layout.fragment_recargas, container, false);
    }

   
    @Override
    public void onResume()
    {
    	super.onResume();
    }
}
