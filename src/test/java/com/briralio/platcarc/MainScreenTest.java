/*
 * Robolectric tests of MainActivity against a MockWebServer whose dispatcher serves a small PNG at
 * /foto.png and per-path answers from a map. The tests cover the drawer header, the drawer rows
 * and back navigation, and release of the static instance. They also cover loading the driver
 * photo, opening the update screen for a different backend version, the network banner, and the
 * exit flow on drawer row 7. Setup starts the server and stores the driver before any launch;
 * answers can be changed during a test, as the exit cases do in a loop.
 */
package com.briralio.platcarc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briralio.platcarc.components.services.TaximetroZonalService;
import com.briralio.platcarc.persistence.ConductorSP;
import com.briralio.platcarc.presentation.NuevaVersionActivity;
import com.briralio.platcarc.presentation.sliding.SlidingTabsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main screen (header, drawer, back, version check, network banner) and exit (drawer row 7). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Path of the availability PUT that exit sends.
     */
    private static final String EXIT = "/rest/conductor/disponibilidad/";
    private final MockWebServer server = new MockWebServer();
    /** Answers by path; "fail" drops the connection; other paths get "{}". */
    private final Map<String, String> answers = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        // Made once per test so /foto.png returns a real decodable image.
        byte[] png = png();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                if (r.getPath().equals("/foto.png")) {
                    return new MockResponse().setBody(new Buffer().write(png));
                }
                // Keys match the full path exactly, query included; "fail" is the marker for a
                // dropped connection.
                String a = answers.getOrDefault(r.getPath(), "{}");
                return a.equals("fail") ? new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START) : new MockResponse().setBody(a);
            }
        });
        server.start();
        // The driver must be stored before launch(), since the header reads it on creation.
        TestSupport.storeDriver(server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Each launch passes a backend version, availability D, rating 4.5, credit 50.00 and whether a
     * new version is available.
     */
    private MainActivity launch(String version, boolean disponible) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("backendPlatcarVersion", version).putExtra("disponibilidad", "D")
                .putExtra("calificacion", "4.5").putExtra("credito", "50.00").putExtra("versionDisponible", disponible);
        return Robolectric.buildActivity(MainActivity.class, i).setup().get();
    }

    /**
     * Skips requests to other paths. It throws when no request arrives within 5 s of the last one,
     * or when the server shuts down.
     */
    private RecordedRequest request(String path) throws InterruptedException {
        for (RecordedRequest r; (r = server.takeRequest(5, TimeUnit.SECONDS)) != null; ) {
            if (r.getPath().equals(path)) {
                return r;
            }
        }
        throw new AssertionError("no request to " + path);
    }

    private static void click(MainActivity main, int row) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Row 0 of the drawer is the header, so row n is the nth item. Pending fragment
        // transactions run so the screen is swapped before any assert.
        drawer.performItemClick(drawer.getChildAt(row), row, row);
        main.getSupportFragmentManager().executePendingTransactions();
    }

    private static String subtitle(MainActivity main) {
        return main.getSupportActionBar().getSubtitle().toString();
    }

    @Test
    public void headerDrawerRowsAndBack() {
        MainActivity main = launch("0.6", true);
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        assertEquals("Juan Pérez", ((TextView) drawer.findViewById(R.id.tvNameUser)).getText().toString());
        assertEquals(" C-001", ((TextView) drawer.findViewById(R.id.tvEmailUser)).getText().toString());
        assertEquals("4.5", ((TextView) drawer.findViewById(R.id.tvCalificacion)).getText().toString());
        ImageView foto = (ImageView) drawer.findViewById(R.id.imgPhotoClient);
        // No photo was stored, so the header keeps the default user icon.
        assertEquals(R.mipmap.user_icon, shadowOf(foto.getDrawable()).getCreatedFromResId());
        // The credit extra is stored as the driver's saldo.
        assertEquals("50.00", new ConductorSP(main).getSaldo());
        String[] titles = main.getResources().getStringArray(R.array.navigation_items_array);
        // One header plus seven navigation rows.
        assertEquals(1 + 7, drawer.getAdapter().getCount());
        assertEquals("Panel", subtitle(main));
        // Rows 2 to 6 show titles[row - 1] as subtitle, since the header shifts rows by one. Back
        // from each returns to the tab panel without closing.
        for (int row = 2; row <= 6; row++) {
            click(main, row);
            assertEquals(titles[row - 1], subtitle(main));
            main.onBackPressed();
            main.getSupportFragmentManager().executePendingTransactions();
            assertFalse(main.isFinishing());
            assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SlidingTabsFragment);
            assertEquals("Panel", subtitle(main));
        }
        // Back on the panel itself closes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void destroyedInstanceIsReleasedButNotANewerOne() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        // Destroying the older instance leaves the newer one as getInstance(); only destroying
        // that one clears it.
        first.pause().stop().destroy();
        assertEquals(second.get(), MainActivity.getInstance());
        second.pause().stop().destroy();
        assertNull(MainActivity.getInstance());
    }

    @Test
    public void storedPhotoIsLoadedIntoHeader() throws Exception {
        // Stored through a throwaway activity before launch so the header finds the URL on
        // creation.
        new ConductorSP(Robolectric.buildActivity(Activity.class).get()).setFoto(server.url("/foto.png").toString());
        MainActivity main = launch("0.6", true);
        request("/foto.png");
        ImageView foto = (ImageView) main.findViewById(R.id.imgPhotoClient);
        // Running the looper a full second lets the batched delivery reach the view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // Picasso delivers in batches after 200 ms
        TestSupport.waitUntil(() -> foto.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void differentBackendVersionOpensUpdateScreenOnlyWhenAvailable() {
        // Each case is backend version, versionDisponible, and whether the update screen should
        // open. Only a different version that is also marked available opens it.
        Object[][] cases = {{"0.7", true, true}, {"0.7", false, false}, {"0.6", true, false}};
        for (Object[] c : cases) {
            Intent next = shadowOf(launch((String) c[0], (Boolean) c[1])).getNextStartedActivity();
            assertEquals(c[2], next != null && next.getComponent().getClassName().equals(NuevaVersionActivity.class.getName()));
        }
    }

    @Test
    public void networkBannerFollowsConnectivity() {
        MainActivity main = launch("0.6", true);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm.getActiveNetworkInfo();
        assertEquals(View.GONE, main.getMsjSistema().getVisibility());
        // The banner follows the active network state after each connectivity broadcast, shown
        // when disconnected and hidden when connected again.
        shadowOf(active).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.waitUntil(() -> main.getMsjSistema().getVisibility() == View.VISIBLE);
        shadowOf(active).setConnectionStatus(NetworkInfo.State.CONNECTED);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.waitUntil(() -> main.getMsjSistema().getVisibility() == View.GONE);
    }

    /**
     * Opens the exit dialog through drawer row 7 and checks its message before returning it.
     */
    private static Dialog exitDialog(MainActivity main) {
        click(main, 7);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(main.getString(R.string.salir), ((TextView) d.findViewById(R.id.tvMensaje)).getText().toString());
        return d;
    }

    @Test
    public void exitCancelThenAcceptMarksUnavailableStopsTrackerAndCloses() throws Exception {
        // Answer to the exit request, with result D.
        answers.put(EXIT, "{\"result\":\"D\"}");
        MainActivity main = launch("0.6", true);
        Dialog d = exitDialog(main);
        // Cancelling only closes the dialog; a second dialog is opened to accept.
        d.findViewById(R.id.tvCancelar).performClick();
        assertFalse(d.isShowing());
        d = exitDialog(main);
        d.findViewById(R.id.tvAceptar).performClick();
        assertFalse(d.isShowing());
        RecordedRequest r = request(EXIT);
        assertEquals("PUT", r.getMethod());
        assertEquals("Bearer " + TestSupport.TOKEN, r.getHeader("Authorization"));
        // Exit sends availability D as JSON in a PUT with the driver's bearer token.
        assertEquals("{\"disponibilidad\":\"D\"}", r.getBody().readUtf8());
        TestSupport.waitUntil(main::isFinishing);
        assertEquals("D", new ConductorSP(main).getEstadoDisponibilidad());
        // Exit also stops the tracker service and shows the leaving-the-system toast.
        assertEquals(TaximetroZonalService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals(main.getString(R.string.salir_sistema), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitRefusedOrFailedShowsMessageAndStays() {
        MainActivity main = launch("0.6", true);
        // Each case is an exit answer and its toast: serv-proc, error-interno, and a dropped
        // connection.
        String[][] cases = {{"{\"result\":\"serv-proc\"}", main.getString(R.string.noUpdDisponibilidad)},
                {"{\"result\":\"error-interno\"}", main.getString(R.string.error_interno)},
                {"fail", main.getString(R.string.no_close_exit_session)}};
        for (String[] c : cases) {
            answers.put(EXIT, c[0]);
            // Cleared so a toast from the previous case cannot satisfy the wait.
            ShadowToast.reset();
            exitDialog(main).findViewById(R.id.tvAceptar).performClick();
            TestSupport.waitUntil(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(main.isFinishing());
            // After a refusal or failure the stored availability stays unset and the activity
            // stays open.
            assertNull(new ConductorSP(main).getEstadoDisponibilidad());
        }
    }
}
