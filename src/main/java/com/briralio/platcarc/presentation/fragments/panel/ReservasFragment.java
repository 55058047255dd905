/*
 * Lists the reservation services available to the driver in a ListView. onViewCreated builds a
 * SedeWS Retrofit client from the server in servidoresSP, and each onResume fetches the list with
 * the stored driver token. The fetched list replaces lstReservas and is bound through
 * ItemReservaAdapter. The refresh menu item repeats the fetch when online. onViewCreated runs
 * before onResume, so sedeWS exists before the first request.
 */
package com.briralio.platcarc.presentation.fragments.panel;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.briralio.platcarc.MainActivity;
import com.briralio.platcarc.R;
import com.briralio.platcarc.domains.entities.Reserva;
import com.briralio.platcarc.persistence.ConductorSP;
import com.briralio.platcarc.persistence.ServidoresSP;
import com.briralio.platcarc.presentation.adapters.ItemReservaAdapter;
import com.briralio.platcarc.restfull.RestUrl;
import com.briralio.platcarc.restfull.retrofit.SedeWS;
import com.briralio.platcarc.util.Util;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class ReservasFragment extends RoboFragment
{
    private final String TAG = getClass().getSimpleName();
    private MainActivity mActivity;
    @Inject
    ServidoresSP servidoresSP;
    @InjectView(R.id.lvEspera) ListView lvEspera;
    @Inject ConductorSP conductorSP;
    /**
     * Holds the last fetched list; it is replaced wholesale on each successful response.
     */
    private List<Reserva> lstReservas = new ArrayList<>();
    private SedeWS sedeWS;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The host is kept as MainActivity for connectivity checks, messages and the adapter;
        // cargarAdapterReservas skips binding while this is null.
        mActivity = (MainActivity)activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);

        // The client is rebuilt each time the view is created, using the server URL stored at that
        // moment.
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(servidoresSP.getEmpresaRest())
                .build();
        sedeWS = retrofit.create( SedeWS.class );

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so returning to this screen always requests a fresh list.
        obtenerServiciosReservas();
    }

    public void obtenerServiciosReservas()
    {
        // Offline, this does nothing and shows no message; the menu path shows its own message.
        if(Util.hasInternetConnection(mActivity)){

            retrofit.Call<List<Reserva>> callReservas = sedeWS.getServiciosReservas(RestUrl.WS_RESERVAS_DISPONIBLES, conductorSP.getToken());
            callReservas.enqueue(new Callback<List<Reserva>>() {
                @Override
                public void onResponse(Response<List<Reserva>> response)
                {
                    // Any exception while binding the list is caught and logged, so a bad response
                    // does not crash the callback.
                    try {
                        // A null body, which can happen on a non-success HTTP status, keeps the
                        // old list on screen and only logs.
                        if(response.body()!=null){
                            lstReservas = response.body();
                            cargarAdapterReservas();
                        }else{
                            Log.d(TAG,"RESPONSE RESERVAR NULO");
                        }
                    }catch (Exception e)
                    {
                        Log.d(TAG,"ERROR AL OBTENER SERVICIOS RESERVAS");
                    }

                }

                @Override
                public void onFailure(Throwable t) {
                    // Failures are only logged; the user sees no message and the list keeps its
                    // previous contents.
                    Log.d(TAG,"ERROR AL OBTENER SERVICIOS RESERVAS");
                }
            });

        }


    }

    private void cargarAdapterReservas() {
        if(mActivity!=null){
            // A new adapter is built for each fetch instead of updating the existing one.
            ItemReservaAdapter adapter = new ItemReservaAdapter(mActivity,lstReservas);

            lvEspera.setAdapter(adapter);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu,inflater);
        // Inflates menu_reservas, whose action_update item is handled below.
        inflater.inflate(R.menu.menu_reservas,menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id=item.getItemId();
        switch (id)
        {
            case R.id.action_update:


                if(Util.hasInternetConnection(mActivity))
                {
                    obtenerServiciosReservas();
                    // The message appears right after the request is queued, before any response,
                    // so it shows even if the fetch later fails.
                    Util.message(mActivity, getString(R.string.lista_actualizada));
                }
                else
                    Util.message(mActivity,getString(R.string.problem_internet));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_reservas, container, false);
    }

}
