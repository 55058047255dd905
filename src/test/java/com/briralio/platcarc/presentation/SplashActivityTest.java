/*
 * Tests the splash screen, which checks the location permission, GPS and the network first, then
 * either starts activation on a fresh install or, with a driver stored, fetches the initial data
 * and opens MainActivity. Each test sets GPS, the granted permission and the network through
 * TestSupport and Robolectric shadows before building the activity, since the checks run as the
 * screen is set up. Started activities are read from the shadow's queue, which
 * getNextStartedActivity empties one intent at a time, so a null there means nothing else was
 * started. The last test makes two failing starts in a row to see each error message.
 */
package com.briralio.platcarc.presentation;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import com.briralio.platcarc.MainActivity;
import com.briralio.platcarc.R;
import com.briralio.platcarc.TestSupport;
import com.briralio.platcarc.persistence.ServidoresSP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Action of the intent Robolectric records when an activity asks for runtime permissions.
     */
    private static final String PERMISSION_REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";

    @Test
    public void storedDriverGetsInitialDataAndOpensMain() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"v_conductor\":\"0.7\",\"disponibilidad\":\"D\","
                + "\"calificacion\":\"4.5\",\"credito\":\"50.00\",\"v_c_disponible\":true}"));
        server.start();
        TestSupport.storeDriver(server.url("/").toString());
        TestSupport.gps(true);
        // Granted beforehand so the screen asks for nothing and goes straight to the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peek leaves the intent in the queue for getNextStartedActivity below.
        TestSupport.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);

        RecordedRequest sent = server.takeRequest();
        assertEquals("GET /rest/conductor/datos-iniciales/ HTTP/1.1", sent.getRequestLine());
        assertEquals("Bearer " + TestSupport.TOKEN, sent.getHeader("Authorization"));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Each answer field becomes an extra: v_conductor as backendPlatcarVersion, v_c_disponible
        // as versionDisponible, the rest under their own names.
        assertEquals("0.7", main.getStringExtra("backendPlatcarVersion"));
        assertEquals("D", main.getStringExtra("disponibilidad"));
        assertEquals("4.5", main.getStringExtra("calificacion"));
        assertEquals("50.00", main.getStringExtra("credito"));
        assertTrue(main.getBooleanExtra("versionDisponible", false));
        // The splash closes itself after handing over.
        assertTrue(splash.isFinishing());
        server.shutdown();
    }

    /** Fresh install: default server, permission asked (denied), then GPS off and no network each gate the start. */
    @Test
    public void gpsNetworkAndPermissionGateTheStart() {
        // GPS off and no permission granted, on a fresh install with no driver stored.
        TestSupport.gps(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With nothing stored the splash saves the built-in server for both REST and socket.
        assertEquals("http://servidor.example", new ServidoresSP(splash).getEmpresaRest());
        assertEquals("http://servidor.example", new ServidoresSP(splash).getEmpresaSocket());
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, asked.requestedPermissions);
        // Denies the request as a user would; the screen answers with the permissions-required
        // toast.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(splash.getString(R.string.permisos_obligatorios), ShadowToast.getTextOfLatestToast());

        assertEquals(View.VISIBLE, splash.btnActivarGps.getVisibility());
        assertEquals(View.GONE, splash.btnReConexion.getVisibility());
        // The permission request is the only activity started so far; the next call returning null
        // proves it.
        assertEquals(PERMISSION_REQUEST, shadowOf(splash).getNextStartedActivity().getAction());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // With GPS off the button opens the location settings.
        splash.btnActivarGps.performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());

        TestSupport.gps(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        TestSupport.offline();
        // A second splash, now with GPS on and the permission granted, built after both networks
        // went down.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.btnReConexion.getVisibility());
        assertEquals(View.GONE, splash.btnActivarGps.getVisibility());
        // Offline, nothing is started, not even activation.
        assertNull(shadowOf(splash).getNextStartedActivity());
        splash.btnReConexion.performClick();
        // The reconnect button is expected to finish this splash.
        assertTrue(splash.isFinishing());
    }

    /** Fresh install: the permission granted after the first resume does not start activation again. */
    @Test
    public void grantedPermissionStartsActivationOnce() {
        TestSupport.gps(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        int opened = 0;
        // Drains every started intent, counting those aimed at ActivateActivity; filterEquals
        // compares action, data, type, component and categories, not extras.
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
            opened += next.filterEquals(new Intent(splash, ActivateActivity.class)) ? 1 : 0;
        }
        // Exactly one, even though the grant arrives after the first resume.
        assertEquals(1, opened);
    }

    /** An error status (expired token), then an unreachable server: each shows its message, nothing opens. */
    @Test
    public void errorStatusAndUnreachableServerShowMessage() throws Exception {
        MockWebServer server = new MockWebServer();
        // Only one answer is queued: 401.
        server.enqueue(new MockResponse().setResponseCode(401));
        server.start();
        TestSupport.storeDriver(server.url("/").toString());
        TestSupport.gps(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The first pass gets the 401 and shows the internal-error text; the server is then shut
        // down, so the second pass cannot connect and shows the network-problem text.
        for (int message : new int[]{R.string.error_interno, R.string.problem_internet}) {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            String text = splash.getString(message);
            TestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
            // Neither failure opens another screen.
            assertNull(shadowOf(splash).getNextStartedActivity());
            server.shutdown();
        }
    }
}
