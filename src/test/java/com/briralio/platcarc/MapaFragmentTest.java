/*
 * Robolectric tests of the map tab's assigned-service panel in MainActivity. A MockWebServer
 * dispatcher records the last request per path and answers assigned-service paths with a
 * changeable JSON, reservation paths with an empty array, and the rest with result true. Setup
 * launches the activity and waits for the assigned panel before each test. The tests drive call,
 * arrival, start and the panel toggle, and send the app's broadcasts for position, connection
 * state, cancellation, disconnection and suspension. Pause and resume reload the assigned service.
 */
package com.briralio.platcarc;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.briralio.platcarc.components.services.TaximetroZonalService;
import com.briralio.platcarc.domains.entities.Servicio;
import com.briralio.platcarc.persistence.*;
import com.briralio.platcarc.presentation.FinalizarServicioActivity;
import com.briralio.platcarc.util.Static;
import com.google.android.gms.maps.MapView;
import com.google.gson.Gson;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapaFragmentTest {
    /**
     * Lower-case name and empty destino let the tests check title-casing and the "No establecido"
     * placeholder.
     */
    private static final String SERVICIO = "{\"id\":101,\"codigo\":\"S-101\",\"estado\":\"AS\",\"nombres\":\"ana torres\",\"telefono\":\"955\","
            + "\"origen\":\"Av. 1\",\"punto_origen_latitud\":\"-12.04\",\"punto_origen_longitud\":\"-77.04\",\"destino\":\"\",\"total\":15.5}";
    private final MockWebServer server = new MockWebServer();
    /**
     * Keeps only the latest request for each path; a later one overwrites it.
     */
    private final Map<String, RecordedRequest> seen = new ConcurrentHashMap<>();
    /**
     * Volatile because the server thread reads it while the test changes it.
     */
    private volatile String asignado = SERVICIO;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                seen.put(r.getPath(), r);
                String path = r.getPath();
                // Any path containing "asignado" gets the current assigned JSON, "reservas" an
                // empty list, everything else result true.
                return new MockResponse().setBody(path.contains("asignado") ? asignado : path.contains("reservas") ? "[]" : "{\"result\":true}");
            }
        });
        TestSupport.storeDriver(server.url("/").toString());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The assigned service loads over the network, so tests begin only once its panel is
        // shown.
        TestSupport.waitUntil(() -> view(R.id.lyServicioAsignado).getVisibility() == View.VISIBLE);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void send(Intent broadcast) {
        main.sendBroadcast(broadcast);
        // Running the main looper delivers the broadcast to its receivers before any assert.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void assignedServiceRunsFromTheMapTab() {
        assertEquals("N° Servicio : S-101|Ana Torres|Av. 1|No establecido|PEN 15.5", text(R.id.tvCabeceraAsignado) + "|"
                + text(R.id.tvName) + "|" + text(R.id.tvAddress) + "|" + text(R.id.tvDireccionDestino) + "|" + text(R.id.tvPrecio));
        ServiciosSP stored = new ServiciosSP(main);
        // Loading the assigned service also stores its id and state.
        assertEquals("101 AS", stored.getId() + " " + stored.getEstado());
        assertEquals("Bearer " + TestSupport.TOKEN, seen.get("/rest/conductor/servicio-asignado/").getHeader("Authorization"));

        view(R.id.btnLlamarCliente).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        // Calling the client starts a direct call to the stored phone.
        assertEquals(Intent.ACTION_CALL + " tel:955", call.getAction() + " " + call.getDataString());

        view(R.id.btnNotificarLlegada).performClick();
        TestSupport.waitUntil(() -> "Llegada notificada al cliente".equals(ShadowToast.getTextOfLatestToast()));
        RecordedRequest arrival = seen.get("/rest/conductor/en-puerta/");
        assertEquals("PUT {\"servicio_id\":101}", arrival.getMethod() + " " + arrival.getBody().readUtf8());

        view(R.id.btnStartService).performClick();
        // Starting the service stores state PR and then opens the finish screen with the service
        // JSON, now in state PR.
        TestSupport.waitUntil(() -> "PR".equals(stored.getEstado()));
        RecordedRequest started = seen.get("/rest/servicio/iniciar/");
        assertEquals("PUT {\"servicio_id\":101}", started.getMethod() + " " + started.getBody().readUtf8());
        Intent finish = shadowOf(main).getNextStartedActivity();
        assertEquals(FinalizarServicioActivity.class.getName(), finish.getComponent().getClassName());
        Servicio sent = new Gson().fromJson(finish.getStringExtra("servicioFinalizar"), Servicio.class);
        assertEquals("101 PR", sent.getId() + " " + sent.getEstado());
    }

    @Test
    public void panelFollowsTheUserAndTheBroadcasts() {
        // The hide control toggles the content section on each press.
        view(R.id.tvOcultar).performClick();
        assertEquals(View.GONE, view(R.id.lyContent).getVisibility());
        view(R.id.tvOcultar).performClick();
        assertEquals(View.VISIBLE, view(R.id.lyContent).getVisibility());

        MapView map = (MapView) view(R.id.mapView);
        // Latitude and longitude arrive as strings; the camera moves to them.
        send(new Intent(Static.BROADCAST_POSITION).putExtra("Latitude", "-12.1").putExtra("Longitude", "-77.2"));
        assertEquals(-77.2, map.getCameraPosition().longitude, 0);
        view(R.id.btnMap).performClick();
        // The map button recentres on the service origin.
        assertEquals("-12.04 -77.04", map.getCameraPosition().latitude + " " + map.getCameraPosition().longitude);

        send(new Intent(Static.BROADCAST_ESTADO).putExtra("estado", false));
        // A false connection state shows the disconnection icon; true hides it.
        assertEquals(View.VISIBLE, view(R.id.imgDesconexionSocket).getVisibility());
        send(new Intent(Static.BROADCAST_ESTADO).putExtra("estado", true));
        assertEquals(View.GONE, view(R.id.imgDesconexionSocket).getVisibility());

        // Cancelling service 101 hides the panel and clears the stored id.
        send(new Intent(Static.BROADCAST_CANCELACION_SERVICIO).putExtra("servicioId", "101"));
        assertEquals(View.GONE, view(R.id.lyServicioAsignado).getVisibility());
        assertNull(new ServiciosSP(main).getId());

        for (String cut : new String[]{Static.BROADCAST_DESCONEXION, Static.BROADCAST_SUSPENSION}) {
            // Set to C before each broadcast so the D checked after it comes from the broadcast,
            // which also stops the tracker service.
            new ConductorSP(main).setEstadoDisponibilidad("C");
            send(new Intent(cut));
            Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
            assertEquals(TaximetroZonalService.class.getName(), stopped.getComponent().getClassName());
            assertEquals("D", new ConductorSP(main).getEstadoDisponibilidad());
        }

        // Each resume asks again for the assigned service; an empty object hides the panel.
        controller.pause().resume();
        TestSupport.waitUntil(() -> view(R.id.lyServicioAsignado).getVisibility() == View.VISIBLE);
        asignado = "{}";
        controller.pause().resume();
        TestSupport.waitUntil(() -> view(R.id.lyServicioAsignado).getVisibility() == View.GONE);
    }
}
