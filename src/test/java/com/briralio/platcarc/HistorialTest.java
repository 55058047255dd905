/*
 * Robolectric tests of the history screen, drawer row 4, which lists one day's finished services
 * and the day total. The first test runs the node stubs/backend and waits on its request log. The
 * others give MockWebServer per-path answers through JobSupport.byPath and read what was requested
 * with JobSupport.take. They check the fecha query sent for today and for a picked date, the row
 * format, bold rows for today, the rounded total, pull-to-refresh, the update menu, failure, and a
 * pause or a leave while a request is pending.
 */
package com.briralio.platcarc;

import android.graphics.Typeface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import androidx.test.platform.app.InstrumentationRegistry;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistorialTest {

    private static final String PATH = "/rest/conductor/servicios-finalizados/";
    /**
     * Same yyyy-MM-dd form the screen sends as the fecha query parameter.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /**
     * Destroys the node process after the test; start() is called only by the test that needs it.
     */
    @Rule
    public final JobSupport.StandIn backend = new JobSupport.StandIn();
    /**
     * As a rule the server is started before and shut down after each test.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();
    private MainActivity main;

    /** A row as "name|origin|destination|time|total|code|bold or normal". */
    private static String row(ListView list, int position) {
        // Builds the row view straight from the adapter, so no list layout pass is needed before
        // reading it.
        View row = list.getAdapter().getView(position, null, list);
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.tvName, R.id.tvAddress, R.id.tvDireccionDestino, R.id.tvHour, R.id.tvTotal, R.id.tvCodigo}) {
            s.append(((TextView) row.findViewById(id)).getText()).append('|');
        }
        Typeface hour = ((TextView) row.findViewById(R.id.tvHour)).getTypeface();
        // A null typeface counts as normal.
        return s + (hour != null && hour.getStyle() == Typeface.BOLD ? "bold" : "normal");
    }

    @Test
    public void todayIsAskedThenThePickedDayIsListed() throws Exception {
        String url = backend.start();
        main = JobSupport.open(url, 4);
        ListView list = (ListView) main.findViewById(R.id.lvHistorial);
        backend.await("GET " + PATH + "\\?fecha=" + today + " 200");
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvMsgCenter).getVisibility());
        assertEquals("Total del día: PEN 0.0", JobSupport.text(main, R.id.tvTotalService));
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), JobSupport.text(main, R.id.tvFechaElegida));

        ((DatePicker) main.findViewById(R.id.dpDateReserve)).updateDate(2024, 2, 14);
        main.findViewById(R.id.btnSelectDate).performClick();
        main.findViewById(R.id.btnFiltrar).performClick();
        assertEquals("14-03-2024", JobSupport.text(main, R.id.tvFechaElegida));
        TestSupport.waitUntil(() -> list.getCount() == 1);
        backend.await("GET " + PATH + "\\?fecha=2024-03-14 200");
        assertEquals("Luis Ramos|Calle Las Flores 789|No establecido|18:45|PEN 12.0|S-102|normal", row(list, 0));
        assertEquals("Total del día: PEN 12.0", JobSupport.text(main, R.id.tvTotalService));
        assertEquals(View.GONE, main.findViewById(R.id.tvMsgCenter).getVisibility());
    }

    @Test
    public void todaysRowsAreBoldTheTotalRoundedAndReloadsOrFailureFollow() throws Exception {
        String day = "[{\"codigo\":\"S-1\",\"nombres\":\"ana torres\",\"origen\":\"Av. Sol 1\",\"destino\":\"jr. lima\",\"fecha\":\""
                + today + "\",\"hora\":\"09:05:00\",\"total\":0.1},{\"codigo\":\"S-2\",\"nombres\":\"luis\",\"origen\":\"Av. Mar 2\","
                + "\"destino\":\"\",\"fecha\":\"2000-01-01\",\"hora\":\"23:10:00\",\"total\":0.2}]";
        // The first two history requests get the day's two rows; the third and all later ones get
        // a dropped connection, since the last answer repeats.
        JobSupport.byPath(server, PATH, day, PATH, day, PATH, JobSupport.failure());
        main = JobSupport.open(server.url("/").toString(), 4);
        ListView list = (ListView) main.findViewById(R.id.lvHistorial);
        assertEquals(PATH + "?fecha=" + today, JobSupport.take(server, PATH).getPath());
        TestSupport.waitUntil(() -> list.getCount() == 2);
        // Names and destination are title-cased, 09:05:00 is cut to 09:05, and a row dated today
        // is bold.
        assertEquals("Ana Torres|Av. Sol 1|Jr. Lima|09:05|PEN 0.1|S-1|bold", row(list, 0));
        assertEquals("Luis|Av. Mar 2|No establecido|23:10|PEN 0.2|S-2|normal", row(list, 1));
        // As doubles 0.1 + 0.2 = 0.30000000000000004, yet 0.3 is shown, so the total is rounded.
        assertEquals("Total del día: PEN 0.3", JobSupport.text(main, R.id.tvTotalService));

        SwipeRefreshLayout pull = (SwipeRefreshLayout) main.findViewById(R.id.srlFinalizados);
        // A reload replaces the adapter, so the old one is kept to detect the new list.
        Object listed = list.getAdapter();
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        assertEquals(PATH + "?fecha=" + today, JobSupport.take(server, PATH).getPath());
        TestSupport.waitUntil(() -> list.getAdapter() != listed);
        shadowOf(main).clickMenuItem(R.id.action_update);
        // The third request fails, so the update menu shows this toast and the total falls back to
        // 0.0.
        JobSupport.toast(R.string.erDressed);
        assertEquals(PATH + "?fecha=" + today, JobSupport.take(server, PATH).getPath());
        assertEquals("Total del día: PEN 0.0", JobSupport.text(main, R.id.tvTotalService));
    }

    @Test
    public void thePickedDayStaysShownAfterAPauseAndAnAnswerAfterLeavingIsDropped() throws Exception {
        // Every history request fails here.
        JobSupport.byPath(server, PATH, JobSupport.failure());
        main = JobSupport.open(server.url("/").toString(), 4);
        ((DatePicker) main.findViewById(R.id.dpDateReserve)).updateDate(2024, 2, 14);
        main.findViewById(R.id.btnFiltrar).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        shadowOf(main.getMainLooper()).idle();
        // After a pause and a resume the picked date, not today, is still shown.
        assertEquals("14-03-2024", JobSupport.text(main, R.id.tvFechaElegida));
        shadowOf(main).clickMenuItem(R.id.action_update);
        // Leaves the screen while the update request is pending. The one-second wait lets the late
        // failure arrive after leaving; the test passes if nothing throws.
        main.selectItem(5);
        main.getSupportFragmentManager().executePendingTransactions();
        long end = System.currentTimeMillis() + 1000;
        TestSupport.waitUntil(() -> System.currentTimeMillis() > end);
    }
}
