/*
 * Settings screen that shows the installed version name and opens NuevaVersionActivity when the
 * update row is tapped.
 */
package com.briralio.platcarc.presentation.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briralio.platcarc.R;
import com.briralio.platcarc.persistence.ConductorSP;
import com.briralio.platcarc.presentation.NuevaVersionActivity;
import com.google.inject.Inject;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * Settings: the installed version and an entry to the update screen.
 */
public class ConfiguracionFragment extends RoboFragment {
    private final String TAG = getClass().getSimpleName();

    @InjectView(R.id.tvVersionApp)
    TextView tvVersionApp;
    @InjectView(R.id.showUpdate)
    View showUpdate;

    @Inject
    ConductorSP conductorSP;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated unattached; the fragment manager adds the returned view to the container.
        return inflater.inflate(R.layout.fragment_configuracion, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // RoboFragment injects the annotated views during super.onViewCreated, so they are not
        // null from here on.
        super.onViewCreated(view, savedInstanceState);
        // The same versionName that MainActivity compares with the backend's version.
        try {
            tvVersionApp.setText(getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info can't be read, the error is only logged and the version text
            // keeps its value from the layout.
            Log.e(TAG, "Version no encontrada", e);
        }
        // Opens the update screen on every tap; the screen lets the driver go to the store or come
        // back.
        showUpdate.setOnClickListener(v -> startActivity(new Intent(getActivity(), NuevaVersionActivity.class)));
    }
}
