/*
 * Screen that offers the driver an update: one button opens this app's store page, and the other
 * closes the screen.
 */
package com.briralio.platcarc.presentation;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import com.briralio.platcarc.R;

import roboguice.activity.RoboActionBarActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Offers the update: "now" opens the app's store page, "later" closes this screen.
 */
@ContentView(R.layout.activity_nueva_version)
public class NuevaVersionActivity extends RoboActionBarActivity {

    @InjectView(R.id.btnActualizarAhora)
    Button btnActualizarAhora;
    @InjectView(R.id.btnMejorDespues)
    Button btnMejorDespues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // RoboGuice sets the layout and injects the buttons inside super.onCreate, so the
        // listeners can be set only after this call.
        super.onCreate(savedInstanceState);

        btnActualizarAhora.setOnClickListener(v -> {
            try {
                // The market URI asks an installed store app for this package's page; if no app
                // handles it, startActivity throws ActivityNotFoundException, which is caught
                // below.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                // No store app: the store's web page instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        });
        // Finishing returns the driver to the screen that opened this one.
        btnMejorDespues.setOnClickListener(v -> finish());
    }
}
