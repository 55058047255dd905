package com.briralio.platcarc;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.LocationManager;

import com.briralio.platcarc.components.services.TaximetroZonalService;
import com.briralio.platcarc.persistence.ServiciosSP;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaximetroZonalServiceTest.GpsStatusForOldTargets.class)
public class TaximetroZonalServiceTest {

    /** Android refuses GpsStatus listeners only to apps targeting above R; this app targets 25, Robolectric refuses all. */
    @Implements(LocationManager.class)
    public static class GpsStatusForOldTargets extends ShadowLocationManager {
        /**
         * Reports every registration as accepted without keeping the listener.
         */
        @Implementation
        @Override
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
            return true;
        }

        /**
         * Nothing is kept, so removal has nothing to undo.
         */
        @Implementation
        @Override
        protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        }
    }

    @Rule
    public final JobSupport.StandIn backend = new JobSupport.StandIn();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start; each test must call start before using it.
     */
    private ServiceController<TaximetroZonalService> tracker;

    private void start() throws Exception {
        String url = backend.start();
        TestSupport.storeDriver(url);
        TestSupport.gps(true);
        // Start id 1; a later start in the same test uses id 2.
        tracker = Robolectric.buildService(TaximetroZonalService.class, new Intent().setAction("1")).create().startCommand(0, 1);
    }

    /**
     * Returns the given extra of each broadcast with that action, as strings, in the order they
     * were sent.
     */
    private List<String> broadcasts(String action, String extra) {
        // A copy: the socket thread may still be adding its own broadcast.
        return new ArrayList<>(shadowOf(app).getBroadcastIntents()).stream().filter(i -> action.equals(i.getAction()))
                .map(i -> String.valueOf(i.getExtras().get(extra))).collect(Collectors.toList());
    }

    @Test
    public void startConnectsEmitsTheFirstFixAndDestroyDisconnects() throws Exception {
        start();
        // The service must be in the foreground under notification id 1337.
        assertEquals(1337, shadowOf(tracker.get()).getLastForegroundNotificationId());
        backend.await("GET /realtime/socket\\.io/\\?.*token=token-conductor-1");
        backend.await("SOCKET connect conductor=1");
        TestSupport.waitUntil(() -> broadcasts("com.briralio.broadcast.Estate", "estado").contains("true"));
        // Arguments are latitude, speed and accuracy; the awaited log line shows longitude -77.5
        // for this fix.
        JobSupport.fix(-12.25, 1f, 100f);
        backend.await("platcar_posicion_conductor conductor=1 lat=-12.25 lng=-77.5");
        backend.await("evento=conductor-conexion disponibilidad=C");
        tracker.destroy();
        // Index 1 is the second state broadcast: true on connect, then false on destroy.
        assertEquals("false", broadcasts("com.briralio.broadcast.Estate", "estado").get(1));
        backend.await("SOCKET disconnect conductor=1");
    }

    @Test
    public void laterFixesFollowSpeedAndAccuracyAndCarryTheServiceInProgress() throws Exception {
        start();
        backend.await("SOCKET connect conductor=1");
        JobSupport.fix(1, 1f, 10f);
        backend.await("evento=conductor-conexion");
        // A ride in progress from here on, so later emits are expected to carry servicio=101.
        new ServiciosSP(Robolectric.buildActivity(Activity.class).get()).setId("101").setEstado("PR");
        JobSupport.fix(2, 1f, 100f);   // slow: sent whatever the accuracy
        JobSupport.fix(3, 10f, 100f);  // fast and inaccurate: dropped
        JobSupport.fix(4, 10f, 10f);   // fast and accurate: sent
        JobSupport.fix(5, null, 10f);  // no speed: dropped
        JobSupport.fix(6, 1f, 10f);
        backend.await("lat=6 ");
        // Reduces each emit line to its latitude and optional service: a line ending lat=2
        // lng=-77.5 servicio=101 becomes "2 servicio=101".
        List<String> sent = backend.log.stream().filter(l -> l.contains("platcar_posicion_conductor"))
                .map(l -> l.replaceAll(".*lat=(\\S+) .*?( servicio=\\S+)?$", "$1$2")).collect(Collectors.toList());
        // Latitude 1 appears twice, fixes 3 and 5 never, and each emit after the state was stored
        // carries servicio=101.
        assertEquals("[1, 1, 2 servicio=101, 4 servicio=101, 6 servicio=101]", sent.toString());
        // One position broadcast per emitted fix, so 3 and 5 are missing here too.
        assertEquals("[1.0, 2.0, 4.0, 6.0]", broadcasts("com.briralio.broadcast.CurrentPosition", "Latitude").toString());
    }

    @Test
    public void aSecondStartReplacesTheSocketAndDestroyReleasesTheLocationListeners() throws Exception {
        start();
        backend.await("SOCKET connect conductor=1");
        // A second start command on the same service, start id 2; the awaited disconnect shows the
        // first socket is closed.
        tracker.withIntent(new Intent().setAction("1")).startCommand(0, 2);
        backend.await("SOCKET disconnect conductor=1");
        tracker.destroy();
        // After destroy no location listener may be left registered.
        assertEquals("[]", shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).getLocationUpdateListeners().toString());
    }
}
