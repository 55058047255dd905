/*
 * Checks the main panel against a MockWebServer whose dispatcher answers the panel endpoint with a
 * credit of 50.00, the reservations endpoint with three zones, and anything else with an empty
 * object. The tests cover a credit line taken from the stored balance or from the server, tab
 * switching, the recharge link, the reservations list's colors and refresh, and a credit answer
 * that arrives after the panel is left. count() drains recorded requests, so each call sees only
 * the requests made since the previous one.
 */
package com.briralio.platcarc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.briralio.platcarc.persistence.ConductorSP;
import com.briralio.platcarc.presentation.fragments.RecargasFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Panel (credit line, Recargar, tabs) and its Reservas tab (rows, tint, highlight, refresh). */
@RunWith(RobolectricTestRunner.class)
public class PanelTest {

    private static final String RESERVAS = "/rest/conductor/reservas/";
    private static final String PANEL = "/rest/recargas/panel-movil/";
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // The switch compares the whole request path, so any other path, even one
                // differing only by a trailing slash, gets the default empty object.
                switch (r.getPath()) {
                    case PANEL:
                        // Only the credit matters to these tests, so the recharge lists are left
                        // empty.
                        return new MockResponse().setBody("{\"credito\":\"50.00\",\"montos_recarga\":[],\"bancos_recarga\":[]}");
                    case RESERVAS:
                        // Two zones have reservations and one has none; the row test expects the
                        // first two rows tinted and the third white.
                        return new MockResponse().setBody("[{\"nombre_zona\":\"Centro\",\"num_reservas\":2,\"num_conductores\":1},"
                                + "{\"nombre_zona\":\"Norte\",\"num_reservas\":1,\"num_conductores\":0},"
                                + "{\"nombre_zona\":\"Sur\",\"num_reservas\":0,\"num_conductores\":3}]");
                    default:
                        return new MockResponse().setBody("{}");
                }
            }
        });
        server.start();
        // The stored driver points the app at this server, so this must come after start().
        TestSupport.storeDriver(server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Requests to {@code path} that arrive within a short while. */
    private int count(String path) throws InterruptedException {
        // Takes requests until one second passes with none, counting those for path and checking
        // each carries the bearer token; requests for other paths are consumed and ignored, so the
        // queue is empty afterwards.
        int n = 0;
        for (RecordedRequest r; (r = server.takeRequest(1, TimeUnit.SECONDS)) != null; ) {
            if (r.getPath().equals(path)) {
                assertEquals("Bearer " + TestSupport.TOKEN, r.getHeader("Authorization"));
                n++;
            }
        }
        return n;
    }

    private static String credit(MainActivity main) {
        return ((TextView) main.findViewById(R.id.creditoCond)).getText().toString();
    }

    private static View tab(MainActivity main, int i) {
        // The tab strip wraps its tab views in one inner container, so tab i is a grandchild of
        // sliding_tabs.
        return ((ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(i);
    }

    @Test
    public void creditLineRechargeButtonAndTabs() throws Exception {
        // With a stored balance the panel shows it at once and makes no panel request; the plain
        // Activity only provides a context for ConductorSP.
        new ConductorSP(Robolectric.buildActivity(Activity.class).get()).setSaldo("12.50");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The line is the label, then the currency code PEN, then the stored string unchanged.
        assertEquals("Crédito: PEN12.50", credit(main));
        assertEquals(0, count(PANEL));

        // With the balance cleared, the next panel fetches the credit, shows it once it arrives
        // and stores it, making exactly one panel request.
        new ConductorSP(main).setSaldo(null);
        MainActivity fetched = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitUntil(() -> credit(fetched).equals("Crédito: PEN50.00"));
        assertEquals("50.00", new ConductorSP(fetched).getSaldo());
        assertEquals(1, count(PANEL));

        ViewPager pager = (ViewPager) fetched.findViewById(R.id.viewpager);
        assertEquals("Mapa", ((TextView) tab(fetched, 0)).getText().toString());
        assertEquals("Reservas", ((TextView) tab(fetched, 1)).getText().toString());
        // Clicking a tab moves the ViewPager to that page and back.
        tab(fetched, 1).performClick();
        assertEquals(1, pager.getCurrentItem());
        tab(fetched, 0).performClick();
        assertEquals(0, pager.getCurrentItem());

        // The recharge link swaps RecargasFragment into the container; pending transactions are
        // executed first so the lookup finds it.
        fetched.findViewById(R.id.btnEnlaceRecargar).performClick();
        fetched.getSupportFragmentManager().executePendingTransactions();
        assertTrue(fetched.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RecargasFragment);
        assertEquals("Recargas", fetched.getSupportActionBar().getSubtitle().toString());
    }

    private static int background(ListView list, int row) {
        // Reads laid-out children, so it only works for rows currently on screen, and their
        // background must be a ColorDrawable.
        return ((ColorDrawable) list.getChildAt(row).getBackground()).getColor();
    }

    private static String cell(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void reservasRowsTintHighlightAndRefresh() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(main, 1).performClick();
        ListView list = (ListView) main.findViewById(R.id.lvEspera);
        // Rows load asynchronously after the tab opens, so the test waits until all three are laid
        // out.
        TestSupport.waitUntil(() -> list.getChildCount() == 3);
        String[][] rows = {{"Centro", "2", "1"}, {"Norte", "1", "0"}, {"Sur", "0", "3"}};
        int tint = main.getResources().getColor(R.color.amarillo_suave);
        for (int i = 0; i < 3; i++) {
            assertEquals(rows[i][0], cell(list, i, R.id.zona));
            assertEquals(rows[i][1], cell(list, i, R.id.a_quince));
            assertEquals(rows[i][2], cell(list, i, R.id.cant_unidades));
            assertEquals(i < 2 ? tint : Color.WHITE, background(list, i));
        }
        // Clicking a row highlights it with plomo_sligero and turns every other row white, so the
        // first row loses its tint.
        list.getChildAt(1).performClick();
        assertEquals(Color.WHITE, background(list, 0));
        assertEquals(main.getResources().getColor(R.color.plomo_sligero), background(list, 1));
        assertEquals(Color.WHITE, background(list, 2));
        // So far only the initial load has hit the reservations endpoint.
        assertEquals(1, count(RESERVAS));

        Toolbar toolbar = (Toolbar) main.findViewById(R.id.app_bar);
        shadowOf(Looper.getMainLooper()).idle(); // the toolbar menu is rebuilt after the page change
        // A refresh while connected toasts lista_actualizada and makes exactly one new request.
        toolbar.getMenu().performIdentifierAction(R.id.action_update, 0);
        assertEquals(main.getString(R.string.lista_actualizada), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(RESERVAS));

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marking the active network disconnected makes a refresh toast problem_internet without
        // calling the server.
        shadowOf(cm.getActiveNetworkInfo()).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        toolbar.getMenu().performIdentifierAction(R.id.action_update, 0);
        assertEquals(main.getString(R.string.problem_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(RESERVAS));
    }

    @Test
    public void creditAnsweredAfterLeavingThePanelIsOnlyStored() throws Exception {
        // The latch holds back the panel answer until the panel has been left, so the response
        // arrives after the fragment is gone.
        CountDownLatch left = new CountDownLatch(1);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) throws InterruptedException {
                if (r.getPath().equals(PANEL)) {
                    left.await();
                }
                return new MockResponse().setBody("{\"credito\":\"50.00\"}");
            }
        });
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // selectItem(5) moves away from the panel, and executing pending transactions makes the
        // switch complete before the answer is released.
        main.selectItem(5);
        main.getSupportFragmentManager().executePendingTransactions();
        left.countDown();
        // The late credit must still be saved to ConductorSP, even though no panel is left to show
        // it.
        TestSupport.waitUntil(() -> "50.00".equals(new ConductorSP(main).getSaldo()));
    }
}
