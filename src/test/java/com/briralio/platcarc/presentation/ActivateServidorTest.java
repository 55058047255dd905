/*
 * Tests the screen that looks up a company code on the built-in server and stores the company's
 * REST and socket addresses. Before each test the MockWebServer is started and set as the JVM's
 * HTTP proxy, so the lookup aimed at servidor.example arrives there with the full URL in its
 * request line. After each test the proxy properties are cleared and the server shut down. One
 * test verifies, accepts and clears a company; the other covers an empty code, an unknown code and
 * a screen opened with a company already stored.
 */
package com.briralio.platcarc.presentation;

import android.view.View;

import com.briralio.platcarc.TestSupport;
import com.briralio.platcarc.persistence.ServidoresSP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivateServidorTest {

    /**
     * The company the lookup returns; its two addresses are what the screen shows and stores.
     */
    private static final String EMPRESA = "{\"id\":\"1\",\"codigo\":\"EMP-DEMO\",\"nombre\":\"Taxi Demo\","
            + "\"ip_rest\":\"http://127.0.0.1:3104\",\"ip_socket\":\"http://127.0.0.1:3105\"}";
    /**
     * A new server per test, since JUnit makes a new instance for each test method.
     */
    private final MockWebServer server = new MockWebServer();

    /** The built-in host servidor.example reaches the MockWebServer through the JVM's proxy setting. */
    @Before
    public void proxy() throws Exception {
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void noProxy() throws Exception {
        // Clearing both keeps later tests in the same JVM from being sent to a closed server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    @Test
    public void verifyAcceptThenClear() throws Exception {
        server.enqueue(new MockResponse().setBody(EMPRESA));
        ActivateServidor screen = Robolectric.buildActivity(ActivateServidor.class).setup().get();
        screen.etCodigoEmpresa.setText("EMP-DEMO");
        screen.btnVerificar.performClick();
        // The lookup answers off the main thread; the addresses panel appears only once the main
        // looper has run.
        TestSupport.waitUntil(() -> screen.lyIpServidores.getVisibility() == View.VISIBLE);
        // The request line carries the absolute URL because it went through a proxy, and the code
        // travels as the codigo query parameter.
        assertEquals("GET http://servidor.example/rest/conductor/empresa/?codigo=EMP-DEMO HTTP/1.1",
                server.takeRequest().getRequestLine());
        assertEquals("http://127.0.0.1:3104", screen.tvIpRest.getText().toString());
        assertEquals("http://127.0.0.1:3105", screen.tvIpSocket.getText().toString());
        assertEquals(View.VISIBLE, screen.btnAceptar.getVisibility());

        // Accepting stores the code and both addresses and swaps Aceptar for Borrar.
        screen.btnAceptar.performClick();
        ServidoresSP stored = new ServidoresSP(screen);
        assertEquals("EMP-DEMO", stored.getEmpresaCodigo());
        assertEquals("http://127.0.0.1:3104", stored.getEmpresaRest());
        assertEquals("http://127.0.0.1:3105", stored.getEmpresaSocket());
        assertEquals(View.GONE, screen.btnAceptar.getVisibility());
        assertEquals(View.VISIBLE, screen.btnBorrar.getVisibility());

        // Borrar removes all three stored values, leaving them null, and hides the panel.
        screen.btnBorrar.performClick();
        assertNull(stored.getEmpresaCodigo());
        assertNull(stored.getEmpresaRest());
        assertNull(stored.getEmpresaSocket());
        assertEquals(View.GONE, screen.lyIpServidores.getVisibility());
        assertEquals(View.GONE, screen.btnBorrar.getVisibility());
    }

    @Test
    public void emptyUnknownAndStoredCodes() throws Exception {
        ActivateServidor screen = Robolectric.buildActivity(ActivateServidor.class).setup().get();
        assertEquals(View.GONE, screen.lyIpServidores.getVisibility());
        // An empty code is refused on the spot and no request is made.
        screen.btnVerificar.performClick();
        assertEquals("Ingrese un código de empresa.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());

        // A 404 whose body names the missing company; the screen is expected to show its own fixed
        // text instead.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("{\"detalle\":\"empresa \\\"X\\\" no existe\"}"));
        screen.etCodigoEmpresa.setText("X");
        screen.btnVerificar.performClick();
        TestSupport.waitUntil(() -> "El código ingresado no existe".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, screen.lyIpServidores.getVisibility());

        // storeDriver saves EMP-DEMO and this address for both REST and socket, so a new screen
        // should open already filled in.
        TestSupport.storeDriver("http://127.0.0.1:3104");
        ActivateServidor again = Robolectric.buildActivity(ActivateServidor.class).setup().get();
        assertEquals("EMP-DEMO", again.etCodigoEmpresa.getText().toString());
        assertEquals("http://127.0.0.1:3104", again.tvIpRest.getText().toString());
        assertEquals(View.VISIBLE, again.lyIpServidores.getVisibility());
        assertEquals(View.VISIBLE, again.btnBorrar.getVisibility());
        // With a company stored, only Borrar is offered.
        assertEquals(View.GONE, again.btnAceptar.getVisibility());
    }
}
