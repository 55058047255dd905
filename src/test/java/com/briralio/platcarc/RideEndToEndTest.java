package com.briralio.platcarc;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.*;

import com.briralio.platcarc.components.receivers.GCMIntentService;
import com.briralio.platcarc.persistence.*;
import com.briralio.platcarc.presentation.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** One ride against the backend stand-in: push, accept, map tab, arrival, start, finish, history. */
@RunWith(RobolectricTestRunner.class)
public class RideEndToEndTest {
    @Rule
    public final JobSupport.StandIn backend = new JobSupport.StandIn();

    @Test
    public void rideFromPushToHistory() throws Exception {
        TestSupport.storeDriver(backend.start());
        Application app = RuntimeEnvironment.getApplication();
        // The push handling plays the raw tone sonido; Robolectric's MediaPlayer shadow needs
        // media info registered for that data source, here with a duration of 100 ms, or preparing
        // it fails.
        Uri tone = Uri.parse("android.resource://" + app.getPackageName() + "/raw/sonido");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(100, 0));

        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("notificacion", "1")
                .putExtra("servicio_id", "101").putExtra("nombre", "ana").putExtra("apellido", "torres")
                .putExtra("origen", "Av. Principal 123").putExtra("destino", "Jr. Lima 456").putExtra("monto", "15.5"));
        // Idling delivers the broadcast, so the receiver has started GCMIntentService before its
        // intent is taken below.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // handleIntent runs the service's work on this thread, so the request screen has been
        // started by the time the next line looks for it.
        Robolectric.buildIntentService(GCMIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();

        Activity request = Robolectric.buildActivity(NuevoServicioActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvAceptar).performClick();
        TestSupport.waitUntil(request::isFinishing);
        assertEquals(request.getString(R.string.conductor_asignado), ShadowToast.getTextOfLatestToast());

        // Built after acceptance, so it shows the assigned ride's panel once its own calls answer.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitUntil(() -> main.findViewById(R.id.lyServicioAsignado).getVisibility() == View.VISIBLE);
        // The push sent ana and torres; the panel shows each capitalised.
        assertEquals("Ana Torres", JobSupport.text(main, R.id.tvName));
        main.findViewById(R.id.btnNotificarLlegada).performClick();
        TestSupport.waitUntil(() -> "Llegada notificada al cliente".equals(ShadowToast.getTextOfLatestToast()));
        main.findViewById(R.id.btnStartService).performClick();
        // Start is done once the stored ride state becomes PR.
        TestSupport.waitUntil(() -> "PR".equals(new ServiciosSP(main).getEstado()));

        // 15.5 less the promotion of 3.0; the 10 % commission leaves 50.00 - 1.25 of credit
        Activity finish = Robolectric.buildActivity(FinalizarServicioActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("PEN 12.5", JobSupport.text(finish, R.id.etMontoServicio));
        finish.findViewById(R.id.btnFinalizarServicio).performClick();
        TestSupport.waitUntil(finish::isFinishing);
        // 10 % of the 12.5 fare is 1.25, and 50.00 - 1.25 = 48.75.
        assertEquals("48.75", new ConductorSP(main).getSaldo());

        main.selectItem(4);
        main.getSupportFragmentManager().executePendingTransactions();
        ListView history = (ListView) main.findViewById(R.id.lvHistorial);
        TestSupport.waitUntil(() -> history.getAdapter() != null && history.getAdapter().getCount() == 1);
        View row = history.getAdapter().getView(0, null, history);
        // The code shown is S- followed by the servicio_id 101 from the push.
        assertEquals("S-101", ((TextView) row.findViewById(R.id.tvCodigo)).getText().toString());
    }
}
