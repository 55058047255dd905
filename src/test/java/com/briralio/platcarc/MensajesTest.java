package com.briralio.platcarc;

import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briralio.platcarc.domains.entities.Mensaje;
import com.briralio.platcarc.persistence.MensajesSP;
import com.briralio.platcarc.presentation.MensajesActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MensajesTest {

    @Rule
    public final JobSupport.StandIn backend = new JobSupport.StandIn();
    @Rule
    public final MockWebServer server = new MockWebServer();

    /**
     * Opens the predefined-message dialog and clicks entry which, so the caller's index selects
     * the text that is sent; it relies on that dialog being the latest one shown.
     */
    private static void sendPredefined(MainActivity main, int which) {
        main.findViewById(R.id.btnMensajePred).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
    }

    private static void assertRow(ListView list, int position, String text, int color) {
        // Builds a fresh row view from the adapter instead of reading list children, so it works
        // even when the ListView has not been laid out; text color is checked too, because sent
        // rows are black and received rows use a different color.
        TextView row = (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tvMensaje);
        assertEquals(text, row.getText().toString());
        assertEquals(color, row.getCurrentTextColor());
    }

    @Test
    public void messagesAreListedNewestFirstAndSentPredefinedOrFree() throws Exception {
        String url = backend.start();
        MainActivity main = JobSupport.open(url, 2);
        ListView list = (ListView) main.findViewById(R.id.lvMensajesRecibidos);
        Mensaje received = new Mensaje();
        received.setMensaje("Buenos días");
        received.setTipo(Mensaje.MENSAJE_RECIBIDO);
        // Date(0) makes the received message older than anything sent during the test, so it must
        // sort below every sent message.
        received.setFechaMensaje(new Date(0));
        new MensajesSP(main).addMensaje(received);
        // The test refreshes through the update menu item before counting, and the toast confirms
        // that the refresh ran.
        shadowOf(main).clickMenuItem(R.id.action_update);
        JobSupport.toast(R.string.lista_msjs_actualizada);
        assertEquals(1, list.getCount());

        sendPredefined(main, 0);
        // Sending completes asynchronously, so the test polls until the list grows to two before
        // checking that the backend saw a successful POST.
        TestSupport.waitUntil(() -> list.getCount() == 2);
        backend.await("POST /rest/mensajes/enviar/a-callcenter/ 200");
        // Newest first: the reply just sent sits at position 0 and the Date(0) message moves down
        // to position 1.
        assertRow(list, 0, "Estoy en camino", Color.BLACK);
        assertRow(list, 1, "Buenos días", 0xFF1565C0);

        main.findViewById(R.id.btnMensajeLibre).performClick();
        // The free-text button only records an intent under Robolectric, so the test takes that
        // intent from the shadow and launches MensajesActivity with it by hand.
        MensajesActivity free = Robolectric.buildActivity(MensajesActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        ((EditText) free.findViewById(R.id.txtNuevoMensaje)).setText("  Voy al centro  ");
        free.findViewById(R.id.btnEnviarMensaje).performClick();
        // The free-text screen finishing marks a successful send; the test then refreshes the main
        // list and expects three messages.
        TestSupport.waitUntil(free::isFinishing);
        shadowOf(main).clickMenuItem(R.id.action_update);
        assertEquals(3, list.getCount());
        assertRow(list, 0, "Voy al centro", Color.BLACK);
    }

    @Test
    public void predefinedMessageRefusedOrOffline() throws Exception {
        // Every /rest/mensajes/ request gets result false, which the app reports with the
        // internet_problem toast.
        JobSupport.byPath(server, "/rest/mensajes/", "{\"result\":false}");
        MainActivity main = JobSupport.open(server.url("/").toString(), 2);
        sendPredefined(main, 1);
        JobSupport.toast(R.string.internet_problem);
        RecordedRequest sent = JobSupport.take(server, "/rest/mensajes/enviar/a-callcenter/");
        // Even a refused send must carry the driver's bearer token and a JSON body holding the
        // chosen text and the user type CO.
        assertEquals("Bearer token-conductor-1", sent.getHeader("Authorization"));
        assertEquals("{\"mensaje\":\"Llegué al punto de recojo\",\"tipo_usuario\":\"CO\"}", sent.getBody().readUtf8());

        // Once offline, the app must toast low_internet and send nothing: requests are drained 300
        // ms at a time to prove no message path was hit, and nothing is stored.
        TestSupport.offline();
        sendPredefined(main, 2);
        JobSupport.toast(R.string.low_internet);
        for (RecordedRequest r; (r = server.takeRequest(300, TimeUnit.MILLISECONDS)) != null; ) {
            assertFalse(r.getPath().startsWith("/rest/mensajes/"));
        }
        assertNull(new MensajesSP(main).getMensajes());
    }

    @Test
    public void freeTextBlankOrRefused() throws Exception {
        JobSupport.byPath(server, "/rest/mensajes/", "{\"result\":false}");
        TestSupport.storeDriver(server.url("/").toString());
        MensajesActivity free = Robolectric.buildActivity(MensajesActivity.class).setup().get();
        EditText text = (EditText) free.findViewById(R.id.txtNuevoMensaje);
        // Whitespace-only text is rejected locally with mensaje_vacio; the padded text then
        // reaches the server trimmed, and the refusal keeps the screen open and stores nothing.
        text.setText("   ");
        free.findViewById(R.id.btnEnviarMensaje).performClick();
        JobSupport.toast(R.string.mensaje_vacio);
        text.setText(" Tráfico en la vía ");
        free.findViewById(R.id.btnEnviarMensaje).performClick();
        JobSupport.toast(R.string.internet_problem);
        assertEquals("{\"mensaje\":\"Tráfico en la vía\"}", JobSupport.take(server, "/rest/mensajes/").getBody().readUtf8());
        assertFalse(free.isFinishing());
        assertNull(new MensajesSP(free).getMensajes());
    }
}
