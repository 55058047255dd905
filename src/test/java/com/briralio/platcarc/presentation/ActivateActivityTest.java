/*
 * Tests the activation screen, which sends the driver's licence to the company server once the
 * sixteenth character is typed. Each test stores the company server through a bare activity before
 * building the screen and waits until push registration has stored a device id. The first test
 * follows one refused activation from typing to the recorded request. The second shows three
 * checks that stop the request before it is sent, each with its own toast; the third opens the
 * screen with no server saved.
 */
package com.briralio.platcarc.presentation;

import android.app.Activity;

import com.briralio.platcarc.R;
import com.briralio.platcarc.TestSupport;
import com.briralio.platcarc.persistence.ConductorSP;
import com.briralio.platcarc.persistence.ServidoresSP;
import com.briralio.platcarc.util.DeviceUuidFactory;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivateActivityTest {

    /** Fresh install with the company server set: the activation screen registers the push id. */
    private ActivateActivity open(MockWebServer server) {
        // A bare activity is enough to write the stored server before the screen is built.
        Activity any = Robolectric.buildActivity(Activity.class).get();
        new ServidoresSP(any).setEmpresaRest(server.url("/").toString());
        ActivateActivity screen = Robolectric.buildActivity(ActivateActivity.class).setup().get();
        ConductorSP conductor = new ConductorSP(screen);
        // The tests rely on a device id being stored before any code is typed.
        TestSupport.waitUntil(() -> conductor.getDeviceId() != null);
        return screen;
    }

    @Test
    public void sixteenthCharacterSendsLicenceAndRefusalStoresNothing() throws Exception {
        MockWebServer server = new MockWebServer();
        // The only answer queued: a refusal with result false.
        server.enqueue(new MockResponse().setBody("{\"result\":false,\"detalle\":\"licencia ABCD1234EFGH5678 rechazada\"}"));
        server.start();
        ActivateActivity screen = open(server);
        ConductorSP conductor = new ConductorSP(screen);
        assertTrue(conductor.getDeviceId().startsWith("gcm-"));
        // The field starts empty, so the lengths typed below are the whole code.
        assertEquals("", screen.txtUser.getText().toString());

        screen.txtUser.setText("ABCD1234EFGH567");
        // Fifteen characters send nothing.
        assertEquals(0, server.getRequestCount());
        // The sixteenth character, added by append, triggers the request.
        screen.txtUser.append("8");
        String refused = screen.getString(R.string.error_login);
        TestSupport.waitUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()));

        RecordedRequest sent = server.takeRequest();
        assertEquals("POST /rest/conductor/activar_codigo/ HTTP/1.1", sent.getRequestLine());
        JsonObject body = new JsonParser().parse(sent.getBody().readUtf8()).getAsJsonObject();
        assertEquals(conductor.getDeviceId(), body.get("device_id").getAsString());
        assertEquals("ABCD1234EFGH5678", body.get("licencia").getAsString());
        // uuid is compared with a new DeviceUuidFactory on the same screen, so it must be the same
        // value each time it is derived.
        assertEquals(new DeviceUuidFactory(screen).getDeviceUuid().toString(), body.get("uuid").getAsString());
        // A refusal leaves the driver unstored and opens nothing.
        assertNull(conductor.getId());
        assertNull(conductor.getTokenSocket());
        assertNull(shadowOf(screen).getNextStartedActivity());
        server.shutdown();
    }

    @Test
    public void blankCodeNoDeviceIdAndNoNetworkSendNothing() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        ActivateActivity screen = open(server);
        // Sixteen spaces reach the sending length and are refused as empty, with the toast shown
        // at once.
        screen.txtUser.setText("                ");
        assertEquals(screen.getString(R.string.msgNullText), ShadowToast.getTextOfLatestToast());

        // With device_id removed, a valid-looking code is stopped before any request.
        new ConductorSP(screen).removeItem("device_id");
        screen.txtUser.setText("ABCD1234EFGH5678");
        assertEquals("NO HAY DEVICE ID", ShadowToast.getTextOfLatestToast());

        TestSupport.offline();
        screen.txtUser.setText("ABCD1234EFGH5679");
        assertEquals(screen.getString(R.string.conexion_re), ShadowToast.getTextOfLatestToast());
        // None of the three cases reached the server.
        assertEquals(0, server.getRequestCount());
        server.shutdown();
    }

    /** No company server saved (Borrar, then the screen is made again): it opens and leads to the server setup. */
    @Test
    public void noServerSavedStillOpensServerSetup() {
        ActivateActivity screen = Robolectric.buildActivity(ActivateActivity.class).setup().get();
        // The server link works even with no saved server.
        screen.tvActivarServidor.performClick();
        assertEquals(ActivateServidor.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

}
