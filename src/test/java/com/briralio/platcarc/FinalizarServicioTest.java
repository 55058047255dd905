/*
 * Robolectric tests of the finish-service screen, built from a service JSON extra, with the stored
 * driver pointing at a local MockWebServer. Each test opens the screen through open(). It then
 * checks the shown cost, promotion and amount, drives the extras +/- buttons, and presses finish.
 * Finally it checks the PUT the screen sends, or the toast it shows, and what stays in the stored
 * preferences. Responses are queued with enqueue, so each request takes the next one in order.
 */
package com.briralio.platcarc;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.briralio.platcarc.persistence.ConductorSP;
import com.briralio.platcarc.persistence.ServiciosSP;
import com.briralio.platcarc.presentation.FinalizarServicioActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import okhttp3.mockwebserver.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FinalizarServicioTest {
    /**
     * Never started explicitly: the first server.url() call in open() starts it, and stop() shuts
     * it down after each test.
     */
    private final MockWebServer server = new MockWebServer();
    private FinalizarServicioActivity screen;

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /** Opens the finish screen as the map tab does, with a stored service. */
    private void open(String fields) {
        TestSupport.storeDriver(server.url("/").toString());
        // Every service has id 101, state PR and a destination latitude, and the test's fields are
        // appended after them. The second open in the corporate test therefore repeats
        // punto_destino_latitud with an empty value.
        String json = "{\"id\":101,\"estado\":\"PR\",\"punto_destino_latitud\":\"-12.05\"," + fields + "}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinalizarServicioActivity.class).putExtra("servicioFinalizar", json);
        screen = Robolectric.buildActivity(FinalizarServicioActivity.class, intent).setup().get();
        // Stored after setup with the same id and state as the JSON, so the finish flow has a
        // stored service to clear on success or keep on failure.
        new ServiciosSP(screen).setId("101").setEstado("PR");
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String click(int id) {
        screen.findViewById(id).performClick();
        // Returns the extras text and the amount text, joined by a space, as the screen shows them
        // after the click.
        return text(R.id.tvExtras) + " " + text(R.id.etMontoServicio);
    }

    @Test
    public void finishSendsExtrasAndPromotion() throws Exception {
        // Queued before open; the test later checks that the returned nuevo_saldo becomes the
        // driver's stored saldo.
        server.enqueue(new MockResponse().setBody("{\"result\":true,\"total\":13.5,\"nuevo_saldo\":\"48.65\"}"));
        open("\"total\":15.5,\"promocion\":{\"id\":\"7\",\"monto\":3.0}");
        // Amount is total minus promotion: 15.5 - 3.0 = 12.5. The promotion text has no space
        // after the currency.
        assertEquals("PEN 15.5|PEN3.0|PEN 12.5", text(R.id.tvCostoServicio) + "|" + text(R.id.tvPromocion) + "|" + text(R.id.etMontoServicio));
        assertEquals(View.GONE, screen.findViewById(R.id.msjCorporativo).getVisibility());
        // One press of + adds 1.0 to the extras, so the amount becomes 12.5 + 1.0 = 13.5.
        assertEquals("1.0 PEN 13.5", click(R.id.btnSumar));
        screen.findViewById(R.id.btnFinalizarServicio).performClick();
        // Finishing happens after the network answer, so the test waits for the screen to close
        // before reading the request.
        TestSupport.waitUntil(screen::isFinishing);
        RecordedRequest sent = server.takeRequest();
        assertEquals("PUT /rest/servicio/finalizar/ HTTP/1.1 Bearer " + TestSupport.TOKEN, sent.getRequestLine() + " " + sent.getHeader("Authorization"));
        // The body carries the extras and the promotion id and amount, but neither the total nor
        // the amount shown.
        assertEquals("{\"servicio_id\":101,\"extras\":1.0,\"promocion_id\":\"7\",\"promocion_monto\":3.0}", sent.getBody().readUtf8());
        assertEquals("48.65", new ConductorSP(screen).getSaldo());
        assertNull(new ServiciosSP(screen).getId());
    }

    @Test
    public void totalsCorporateNoDestinationAndRefusal() {
        // Corporate type with a promotion (5.0) larger than the total (2.0): the amount shows 0.0
        // and the corporate message is visible.
        open("\"tipo\":\"C\",\"total\":2.0,\"promocion\":{\"id\":\"7\",\"monto\":5.0}");
        assertEquals("PEN 0.0", text(R.id.etMontoServicio));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.msjCorporativo).getVisibility());
        // From 0.0 one extra yields an amount of 1.0, the extras alone.
        assertEquals("1.0 PEN 1.0", click(R.id.btnSumar));
        assertEquals("0.0 PEN 0.0", click(R.id.btnRestar));
        // A second press of - from 0.0 stays at 0.0, so extras never go below zero.
        assertEquals("0.0 PEN 0.0", click(R.id.btnRestar));

        // Replaces the screen; this service has no destination latitude and a promotion with an
        // empty id.
        open("\"total\":9.0,\"punto_destino_latitud\":\"\",\"promocion\":{\"id\":\"\",\"monto\":0}");
        // Without a destination, the amount field shows the not-sending-position text and the trip
        // message shows the no-GPS-zone text.
        assertEquals(screen.getString(R.string.posicion_no_enviando) + screen.getString(R.string.zona_no_gps),
                text(R.id.etMontoServicio) + text(R.id.viaje_mensaje));
        assertEquals("PEN0.0", text(R.id.tvPromocion));

        // A result of false counts as a refusal: toast, screen stays open, stored id kept.
        server.enqueue(new MockResponse().setBody("{\"result\":false}"));
        screen.findViewById(R.id.btnFinalizarServicio).performClick();
        JobSupport.toast(R.string.problem_service_finish);
        assertFalse(screen.isFinishing());
        assertEquals("101", new ServiciosSP(screen).getId());
    }

    @Test
    public void failedFinishKeepsTheStoredService() {
        // The connection drops at start; queued before open so the finish request gets it.
        server.enqueue(JobSupport.failure());
        open("\"total\":9.0,\"promocion\":{\"id\":\"\",\"monto\":0}");
        screen.findViewById(R.id.btnFinalizarServicio).performClick();
        JobSupport.toast(R.string.problem_service_finish);
        assertEquals("PR", new ServiciosSP(screen).getEstado());
    }
}
