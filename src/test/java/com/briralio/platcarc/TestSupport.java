package com.briralio.platcarc;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.briralio.platcarc.persistence.ConductorSP;
import com.briralio.platcarc.persistence.ServidoresSP;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: a driver stored as activation would leave it, GPS on, and waiting for the app. */
public final class TestSupport {

    public static final String TOKEN = "token-conductor-1";

    private TestSupport() {
    }

    /** Stores driver 1 of stubs/backend/seed.json and points the company servers at {@code server}. */
    public static void storeDriver(String server) {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        new ConductorSP(activity).setId("1").setCod("C-001").setNombre("juan carlos").setApellido("pérez soto")
                .setCorreo("juan.perez@example.com").setTelefono("987654321").setMoneda("PEN")
                .setEmpresaId("1").setSedeId("1").setDeviceId("gcm-test").setToken(TOKEN);
        new ServidoresSP(activity).setEmpresaRest(server).setEmpresaSocket(server).setEmpresaCodigo("EMP-DEMO");
    }

    public static void gps(boolean on) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** Both networks the device has (mobile and Wi-Fi) go down. */
    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
    }

    /** Runs the main looper until {@code condition} holds (Retrofit answers arrive from OkHttp's thread). */
    public static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }
}
