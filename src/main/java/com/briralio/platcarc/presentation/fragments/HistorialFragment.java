/*
 * Shows the driver's attended services for one day, fetched from the company REST server, together
 * with the sum of their prices. The date starts as today when the view is created and can be
 * replaced through a DatePicker panel that a button shows and hides. It is kept in two strings,
 * one sent to the server and one shown on screen. onResume, the pull-to-refresh gesture, the
 * filter button and the update menu item all lead to showListDressed. Its asynchronous callback
 * stores the response list and hands it to mostrarHistorialServicios, which sets the adapter, the
 * empty message and the total.
 */
package com.briralio.platcarc.presentation.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briralio.platcarc.MainActivity;
import com.briralio.platcarc.R;
import com.briralio.platcarc.domains.entities.Servicio;
import com.briralio.platcarc.persistence.ConductorSP;
import com.briralio.platcarc.persistence.ServidoresSP;
import com.briralio.platcarc.presentation.adapters.ItemHistorialAdapter;
import com.briralio.platcarc.restfull.RestUrl;
import com.briralio.platcarc.restfull.retrofit.ConductorWS;
import com.briralio.platcarc.util.Util;
import com.google.inject.Inject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class HistorialFragment extends RoboFragment {

    private final String TAG = getClass().getSimpleName();

    @Inject ConductorSP conductorSP;
    @Inject ServidoresSP servidoresSP;
    /**
     * Set in onAttach and null before it; showListDressed and mostrarHistorialServicios do nothing
     * while it is null.
     */
    private MainActivity mActivity;
    private ConductorWS conductorWS;

    /**
     * Date sent to the server, as year-month-day; fechaTextView holds the same day as
     * day-month-year for tvFechaElegida.
     */
    private String fechaHoy = "";
    private String fechaTextView = "";
    /**
     * Mirrors whether lytCalendar is visible; showCalendar flips it and getFechaFromCalendar
     * clears it when the panel is closed.
     */
    private boolean isCalVisible = false;

    /**
     * Body of the last response, so it is null after a response without a body.
     */
    private List<Servicio> lstServicios;

    @InjectView(R.id.lvHistorial) ListView lvHistorial;
    @InjectView(R.id.tvMsgCenter) TextView tvMsgCenter;
    @InjectView(R.id.pbCargandoHistorial) ProgressBar pbCargandoHistorial;
    @InjectView(R.id.tvTotalService) TextView tvTotalService;
    @InjectView(R.id.srlFinalizados) SwipeRefreshLayout srlFinalizados;

    // CALENDAR VIEW
    @InjectView(R.id.btnSelectDate) ImageView btnSelectDate;
    @InjectView(R.id.btnFiltrar) Button btnFiltrar;
    @InjectView(R.id.dpDateReserve) DatePicker dpDateReserve;
    @InjectView(R.id.tvFechaElegida) TextView tvFechaElegida;
    @InjectView(R.id.lytCalendar) RelativeLayout lytCalendar;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity, otherwise this cast throws ClassCastException.
        mActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_finalizados, container, false);

        // Runs on every view creation, so a recreated view goes back to today's date even if
        // another day was picked before.
        obtenerFecha();

        return rootView;
    }

    public void showCalendar() {
        if (!isCalVisible) {
            isCalVisible = true;
            lytCalendar.setVisibility(View.VISIBLE);
        } else {
            isCalVisible = false;
            lytCalendar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);

        // The base URL is read from stored server settings each time the view is created, before
        // onResume first calls showListDressed.
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(servidoresSP.getEmpresaRest())
                .build();

        conductorWS = retrofit.create(ConductorWS.class);

        btnSelectDate.setOnClickListener(v -> showCalendar());

        srlFinalizados.setColorSchemeResources(R.color.baseColor, R.color.blue, R.color.blue);
        srlFinalizados.setOnRefreshListener(() -> showListDressed());

        btnFiltrar.setOnClickListener(v -> getFechaFromCalendar());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides the empty message before reloading; the callbacks show it again if nothing comes
        // back.
        tvMsgCenter.setVisibility(View.GONE);
        tvFechaElegida.setText(fechaTextView);

        showListDressed();
    }

    private void showListDressed() {

        // Nothing is sent before attach, without a stored driver id, or offline. In those cases
        // the list and total are left as they are; without a driver id or offline the refresh
        // indicator stops.
        if (mActivity != null) {
            if (conductorSP.getId() != null) {

                if (Util.hasInternetConnection(mActivity)) {

                    // The request carries the stored token and fechaHoy, so it asks for the date
                    // currently selected.
                    Call<List<Servicio>> call = conductorWS.getServiciosAtendidosConductor(
                            RestUrl.WS_OBTENER_SERVICIOS_ATENDIDOS, conductorSP.getToken(), fechaHoy);

                    call.enqueue(new Callback<List<Servicio>>() {
                        @Override
                        public void onResponse(Response<List<Servicio>> response) {
                            // The response can arrive after the fragment is detached, and
                            // getResources would then throw, so late results are dropped.
                            if (!isAdded()) return;
                            lstServicios = response.body();


                            // A null body leaves the previous list and total on screen and only
                            // stops the refresh indicator.
                            if (lstServicios != null) {
                                Log.i(TAG, "lstServicios: " + lstServicios.toString());

                                mostrarHistorialServicios();
                            }

                            srlFinalizados.setRefreshing(false);
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            if (!isAdded()) return;
                            // The empty message appears only when there is no adapter yet or it
                            // has no rows, so an older list stays visible.
                            if (lvHistorial.getAdapter() != null) {
                                if (lvHistorial.getAdapter().getCount() <= 0) {
                                    tvMsgCenter.setVisibility(View.VISIBLE);
                                }
                            } else {
                                tvMsgCenter.setVisibility(View.VISIBLE);
                            }
                            // The total is reset to zero even when an older list is still shown.
                            tvTotalService.setText(getResources().getString(R.string.totalDay) + " " + conductorSP.getMoneda() + " " + 0.00D);
                            Util.message(mActivity, getResources().getString(R.string.erDressed));
                            srlFinalizados.setRefreshing(false);
                        }
                    });
                } else {
                    srlFinalizados.setRefreshing(false);
                }
            } else {
                srlFinalizados.setRefreshing(false);
            }
        }
    }

    /**
     * DatePicker and Calendar both use zero-based months, so the picked month goes into
     * calendar.set unchanged.
     */
    private void getFechaFromCalendar() {
        int day = dpDateReserve.getDayOfMonth();
        int month = dpDateReserve.getMonth();
        int year = dpDateReserve.getYear();

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);

        Date d = calendar.getTime();
        // Only day, month and year are formatted, so the current time of day that
        // Calendar.getInstance keeps has no effect.
        SimpleDateFormat sd = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat sd2 = new SimpleDateFormat("yyyy-MM-dd");
        fechaHoy = sd2.format(d);
        fechaTextView = sd.format(d);
        tvFechaElegida.setText(fechaTextView);
        lytCalendar.setVisibility(View.GONE);
        isCalVisible = false;

        showListDressed();
    }

    /**
     * Builds today's date in the same two orders as getFechaFromCalendar. Calendar.MONTH is
     * zero-based, hence the +1.
     */
    private void obtenerFecha() {

        Calendar dateService = Calendar.getInstance();

        fechaHoy = dateService.get(Calendar.YEAR) + "-"
                + Util.concatenarCeros(dateService.get(Calendar.MONTH) + 1) + "-"
                + Util.concatenarCeros(dateService.get(Calendar.DAY_OF_MONTH));

        fechaTextView = Util.concatenarCeros(dateService.get(Calendar.DAY_OF_MONTH)) + "-"
                + Util.concatenarCeros(dateService.get(Calendar.MONTH) + 1) + "-"
                + dateService.get(Calendar.YEAR);
    }

    /**
     * Only called after a non-null body has been stored in lstServicios. The adapter is set even
     * for an empty list, so onFailure later sees a count of zero.
     */
    private void mostrarHistorialServicios() {
        if (mActivity != null) {

            if (lstServicios.size() > 0) {
                calculateTotal();
                tvMsgCenter.setVisibility(View.GONE);
            } else {
                tvTotalService.setText(getResources().getString(R.string.totalDay) + " " + conductorSP.getMoneda() + " " + 0.00D);
                tvMsgCenter.setVisibility(View.VISIBLE);
            }

            ItemHistorialAdapter adapter = new ItemHistorialAdapter(mActivity, lstServicios);
            lvHistorial.setAdapter(adapter);
        }
    }

    /**
     * Adds up getPrecio of every service and rounds with Util.round to two places; prices 10.5 and
     * 4.25 give 14.75.
     */
    private void calculateTotal() {
        double total = 0;
        for (int i = 0; i < lstServicios.size(); i++) {
            total += lstServicios.get(i).getPrecio();
        }
        tvTotalService.setText(getResources().getString(R.string.totalDay) + " " + conductorSP.getMoneda() + " " + Util.round(total, 2));
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_finalizados, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            case R.id.action_update:

                // The toast saying the list was updated appears right after the request is queued,
                // before any response arrives.
                if (Util.hasInternetConnection(mActivity)) {
                    showListDressed();
                    Util.message(mActivity, getString(R.string.lista_actualizada));
                } else {
                    Util.message(mActivity, getString(R.string.problem_internet));
                }

                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
