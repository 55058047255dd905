/*
 * Exercises the new-service request screen as a push opens it. open() queues one server answer,
 * stores the driver and launches NuevoServicioActivity with service extras; shown() reads the
 * dialog's fields; click() presses a dialog button, waits for the screen to finish and returns the
 * request it made. Accepting posts the service id and stores it only on a true answer, while
 * ignoring sends a PUT.
 */
package com.briralio.platcarc;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.briralio.platcarc.persistence.ServiciosSP;
import com.briralio.platcarc.presentation.NuevoServicioActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import okhttp3.mockwebserver.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class NuevoServicioTest {
    /**
     * Not a rule in this class, so stop() shuts it down after each test.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /** Opens the request screen as the push does; the button's call gets {@code answer}. */
    private Activity open(String precio, String nota, String answer) {
        // One queued answer per screen, matching the single request that click() takes.
        server.enqueue(new MockResponse().setBody(answer));
        TestSupport.storeDriver(server.url("/").toString());
        Intent push = new Intent(RuntimeEnvironment.getApplication(), NuevoServicioActivity.class).putExtra("ns_servicio_id", "101")
                .putExtra("ns_cliente", "ana torres").putExtra("ns_origen", "Av. 1").putExtra("ns_destino", "Jr. 2")
                .putExtra("ns_precio", precio).putExtra("ns_nota", nota);
        return Robolectric.buildActivity(NuevoServicioActivity.class, push).setup().get();
    }

    private static String shown(int id) {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(id)).getText().toString().trim();
    }

    private RecordedRequest click(Activity screen, int button) throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().findViewById(button).performClick();
        // The screen finishing is the sign that its call completed, so the recorded request is
        // read only after that.
        TestSupport.waitUntil(screen::isFinishing);
        return server.takeRequest();
    }

    @Test
    public void acceptSavesTheService() throws Exception {
        Activity screen = open("15.5", "en la puerta", "{\"respuesta\":true}");
        // The dialog shows the extras upper-cased; joining all five fields lets one assertion
        // cover them.
        assertEquals("ANA TORRES|AV. 1|JR. 2|15.5|EN LA PUERTA", shown(R.id.ns_cliente) + "|" + shown(R.id.ns_origen) + "|"
                + shown(R.id.ns_destino) + "|" + shown(R.id.ns_precio) + "|" + shown(R.id.ns_nota));
        RecordedRequest sent = click(screen, R.id.tvAceptar);
        assertEquals("POST /rest/conductor/servicio/aceptar/ HTTP/1.1", sent.getRequestLine());
        assertEquals("Bearer " + TestSupport.TOKEN, sent.getHeader("Authorization"));
        assertEquals("{\"servicio_id\":\"101\"}", sent.getBody().readUtf8());
        ServiciosSP stored = new ServiciosSP(screen);
        // A true respuesta stores the service id together with the state AS.
        assertEquals("101 AS", stored.getId() + " " + stored.getEstado());
        assertEquals(screen.getString(R.string.conductor_asignado), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedAcceptAndIgnore() throws Exception {
        // A blank price and a null note fall back to placeholder texts, and the refused accept
        // stores no id.
        Activity screen = open(" ", null, "{\"respuesta\":false}");
        assertEquals("POR CALCULARSE|SIN NOTAS", shown(R.id.ns_precio) + "|" + shown(R.id.ns_nota));
        click(screen, R.id.tvAceptar);
        assertNull(new ServiciosSP(screen).getId());
        assertEquals(screen.getString(R.string.conductor_no_asignado), ShadowToast.getTextOfLatestToast());

        // The ignore answer uses the key result rather than respuesta, and an empty note still
        // shows the placeholder.
        screen = open("", "", "{\"result\":true}");
        assertEquals("SIN NOTAS", shown(R.id.ns_nota));
        RecordedRequest sent = click(screen, R.id.tvCancelar);
        assertEquals("PUT /rest/conductor/ignora-servicio/ HTTP/1.1 {\"servicio_id\":\"101\"}", sent.getRequestLine() + " " + sent.getBody().readUtf8());
        assertEquals(screen.getString(R.string.conductor_ignora_servicio), ShadowToast.getTextOfLatestToast());
    }
}
