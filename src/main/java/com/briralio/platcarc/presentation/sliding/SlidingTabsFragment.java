/*
 * Shows a tab strip bound to a view pager, plus a line with the driver's credit, and fetches that
 * credit from the server when none is stored. onAttach keeps the host as MainActivity.
 * onViewCreated wires the pager, the tabs and the recharge button and builds the Retrofit client.
 * onResume then either shows the credit saved in ConductorSP or requests it. The fragment
 * lifecycle runs onResume after onViewCreated, so the client and the text view already exist
 * there. A fetched value is written back to ConductorSP, so later resumes skip the request.
 */
package com.briralio.platcarc.presentation.sliding;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.briralio.platcarc.MainActivity;
import com.briralio.platcarc.R;
import com.briralio.platcarc.persistence.ConductorSP;
import com.briralio.platcarc.persistence.ServidoresSP;
import com.briralio.platcarc.presentation.adapters.TabsPagerAdapter;
import com.briralio.platcarc.restfull.RestUrl;
import com.briralio.platcarc.restfull.retrofit.ConductorWS;
import com.google.gson.JsonObject;
import com.google.inject.Inject;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

import roboguice.fragment.RoboFragment;

public class SlidingTabsFragment extends RoboFragment {

    @Inject
    ServidoresSP servidoresSP;

    @Inject
    ConductorSP conductorSP;

    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    private TextView credConductor;
    private Button btnEnlaceRecargar;
    private ConductorWS conductorWS;
    private MainActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a MainActivity; the kept reference
        // is later handed to TabsPagerAdapter.
        mActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null saldo means no credit is stored yet; the request uses conductorWS, which
        // onViewCreated has already built.
        if (conductorSP.getSaldo()==null){
            obtenerSaldoConductorActual();
        } else {
            // The label resource, currency and balance are joined with no separators, e.g. label
            // "L", moneda "S/" and saldo "10" give "LS/10".
            String credito = getString(R.string.credito_cond) + conductorSP.getMoneda() + conductorSP.getSaldo();
            credConductor.setText(credito);
        }
    }

    /**
     * Obtener saldo conductor actual
     */
    private void obtenerSaldoConductorActual() {
        // The token goes in the Authorization header; from the reply only the "credito" field is
        // used.
        Call<JsonObject> response = conductorWS.getFormRecargas(RestUrl.WS_OBTENER_FORM_RECARGA, conductorSP.getToken());
        response.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Response<JsonObject> response) {
                if (response!=null) {
                    if (response.body()!=null && response.body().has("credito")) {
                        // Saved before the isAdded check, so the value is kept even if the
                        // fragment has left and the next onResume shows it without a new request.
                        conductorSP.setSaldo(response.body().get("credito").getAsString());
                        // getString needs an attached fragment and throws IllegalStateException
                        // otherwise, so a late reply stops here.
                        if (!isAdded()) return;
                        String credito = getString(R.string.credito_cond) + conductorSP.getMoneda() + response.body().get("credito").getAsString();
                        credConductor.setText(credito);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Failure is only logged; saldo stays null, so the next onResume tries again.
                t.printStackTrace();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        mViewPager = (ViewPager)view.findViewById(R.id.viewpager);
        credConductor = (TextView) view.findViewById(R.id.creditoCond);

        btnEnlaceRecargar = (Button) view.findViewById(R.id.btnEnlaceRecargar);
        btnEnlaceRecargar.setOnClickListener(v -> MainActivity.getInstance().selectItem(3));

        mViewPager.setAdapter(new TabsPagerAdapter(getChildFragmentManager(), mActivity));
        // The num_tabs string is parsed as an integer (a non-numeric value throws
        // NumberFormatException) and sets how many pages on each side of the current one stay
        // created.
        mViewPager.setOffscreenPageLimit(Integer.valueOf(getString(R.string.num_tabs)));

        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);

        mSlidingTabLayout.setCustomTabView(R.layout.tab_view, R.id.tab_text_view);
        mSlidingTabLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.blue));

        // Attach the view pager to the tab strip
        mSlidingTabLayout.setViewPager(mViewPager);

        //si ya tenemos el dato actual de credito
        if (conductorSP.getSaldo()!=null){
            // Same concatenation as in onResume, so cached credit appears as soon as the view
            // exists.
            String c = getString(R.string.credito_cond) + conductorSP.getMoneda()+ conductorSP.getSaldo();
            credConductor.setText(c);
        }

        //inicializar Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(servidoresSP.getEmpresaRest())
                .build();
        // Paths from RestUrl are passed per call through @Url and resolve against this base from
        // servidoresSP.
        conductorWS = retrofit.create(ConductorWS.class);

    }
}
