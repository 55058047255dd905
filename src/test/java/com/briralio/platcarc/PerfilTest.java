package com.briralio.platcarc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.briralio.platcarc.components.services.TaximetroZonalService;
import com.briralio.platcarc.persistence.ConductorSP;
import com.briralio.platcarc.persistence.MensajesSP;
import com.briralio.platcarc.persistence.ServidoresSP;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PerfilTest {

    private static final String PATH = "/rest/conductor/disponibilidad/";

    @Rule
    public final JobSupport.StandIn backend = new JobSupport.StandIn();
    @Rule
    public final MockWebServer server = new MockWebServer();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    /**
     * The shared application's shadow records the services that the screen starts or stops.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    private MainActivity open(String url) {
        TestSupport.gps(true);
        // Keeps the activity in main so the tests can use it after open() returns.
        return main = JobSupport.open(url, 6);
    }

    @Test
    public void profileIsShownPositionResentAndSessionClosed() throws Exception {
        String url = backend.start();
        // A small real PNG is written so the photo URI stored in ConductorSP points to data that
        // can be decoded.
        File photo = folder.newFile("foto.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        new ConductorSP(Robolectric.buildActivity(Activity.class).get()).setFoto(Uri.fromFile(photo).toString());
        open(url);
        assertEquals("C-001", JobSupport.text(main, R.id.tvCodConductor));
        assertEquals("Juan Pérez", JobSupport.text(main, R.id.tvNombres));
        assertEquals("juan.perez@example.com", JobSupport.text(main, R.id.tvCorreo));
        // Each poll advances the main looper so the loaded image can be delivered; the test waits
        // until the ImageView has a drawable.
        TestSupport.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);  // Picasso batches on a 200 ms delay
            return ((ImageView) main.findViewById(R.id.imgFoto)).getDrawable() != null;
        });

        // Without a location fix, the resend is refused locally with posNoEstablecida.
        main.findViewById(R.id.reenviarPosicion).performClick();
        JobSupport.toast(R.string.posNoEstablecida);
        JobSupport.fix(-12.5, null, 5);
        main.findViewById(R.id.reenviarPosicion).performClick();
        JobSupport.toast(R.string.est_con);
        backend.await("PUT " + PATH + " 200");
        assertEquals("C", new ConductorSP(main).getEstadoDisponibilidad());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TaximetroZonalService.class.getName(), started.getComponent().getClassName());
        assertEquals("1", started.getAction());

        // Confirming logout stops the service and clears driver, messages and server settings
        // before the screen finishes.
        main.findViewById(R.id.cerrarSesion).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAceptar).performClick();
        JobSupport.toast(R.string.close_exit_session);
        assertEquals(TaximetroZonalService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(new ConductorSP(main).getId());
        assertNull(new MensajesSP(main).getMensajes());
        assertNull(new ServidoresSP(main).getEmpresaRest());
        assertTrue(main.isFinishing());
    }

    @Test
    public void resentPositionCarriesTheStoredStateAndEachAnswerIsHandled() throws Exception {
        // The same path answers three times in turn (D, then no-coord, then error-interno), and
        // each answer is matched to its entry in toasts.
        JobSupport.byPath(server, PATH, "{\"result\":\"D\"}", PATH, "{\"result\":\"no-coord\"}", PATH, "{\"result\":\"error-interno\"}");
        // The stored state C goes out with the first send; after D is answered and stored, the
        // next two sends carry D.
        new ConductorSP(Robolectric.buildActivity(Activity.class).get()).setEstadoDisponibilidad("C");
        open(server.url("/").toString());
        JobSupport.fix(-12.5, null, 5);
        int[] toasts = {R.string.est_desc, R.string.posNoEstablecida, R.string.error_interno};
        for (int i = 0; i < toasts.length; i++) {
            main.findViewById(R.id.reenviarPosicion).performClick();
            JobSupport.toast(toasts[i]);
            assertEquals("{\"latitud\":\"-12.5\",\"longitud\":\"-77.5\",\"disponibilidad\":\"" + (i == 0 ? "C" : "D") + "\"}",
                    JobSupport.take(server, PATH).getBody().readUtf8());
            if (i == 0) {
                assertEquals("D", new ConductorSP(main).getEstadoDisponibilidad());
                // The answer D also stops TaximetroZonalService.
                assertEquals(TaximetroZonalService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            }
        }
    }

    @Test
    public void noProviderIsNoCrashOneListenerWaitsAndLeavingReleasesIt() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Opening the screen with location switched off must not crash it.
        shadowOf(lm).setLocationEnabled(false);
        main = JobSupport.open(server.url("/").toString(), 6);
        shadowOf(lm).setLocationEnabled(true);
        // Two clicks while waiting for a fix must register only one location listener.
        main.findViewById(R.id.reenviarPosicion).performClick();
        main.findViewById(R.id.reenviarPosicion).performClick();
        JobSupport.toast(R.string.posNoEstablecida);
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
        // Leaving the screen removes that listener.
        main.selectItem(5);
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
    }

    @Test
    public void sessionClosedAfterLeavingTheScreen() {
        JobSupport.byPath(server, PATH, "{\"result\":\"D\"}");
        main = JobSupport.open(server.url("/").toString(), 6);
        main.findViewById(R.id.cerrarSesion).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAceptar).performClick();
        // The screen is left right after the logout is confirmed, yet the toast and the finishing
        // of the activity must still happen.
        main.selectItem(5);
        main.getSupportFragmentManager().executePendingTransactions();
        JobSupport.toast(R.string.close_exit_session);
        assertTrue(main.isFinishing());
    }
}
