/*
 * Feeds GCM pushes through the app's receiver and GCMIntentService under Robolectric and checks
 * what each notificacion code does: opening screens, clearing or storing data, posting
 * notifications and sending app broadcasts. push() broadcasts the intent, runs the service that
 * the receiver started, and checks that the wake lock is held before the service runs and released
 * after it. Pushes that lack the fields their code needs must do nothing.
 */
package com.briralio.platcarc;

import android.app.*;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import com.briralio.platcarc.components.receivers.GCMIntentService;
import com.briralio.platcarc.persistence.*;
import com.briralio.platcarc.presentation.NotificacionActivity;
import com.briralio.platcarc.presentation.NuevoServicioActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity act = Robolectric.buildActivity(Activity.class).get();

    @Before
    public void driver() {
        // Each test starts with a driver stored; the last test clears it with cleanAll to check
        // that a message push is then ignored.
        TestSupport.storeDriver("http://127.0.0.1:1/");
        // the host's media player plays only the tones it is told about
        for (Uri tone : new Uri[]{Uri.parse("android.resource://" + app.getPackageName() + "/raw/sonido"),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(100, 0));
        }
    }

    /** Delivers a push as GCM would, runs the service the receiver starts; the wake lock must be released. */
    private void push(String... extras) {
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Arguments are read as key, value pairs, so callers pass an even count.
        for (int i = 0; i < extras.length; i += 2) gcm.putExtra(extras[i], extras[i + 1]);
        app.sendBroadcast(gcm);
        // Idling the main looper lets the receiver run, start the service and take the wake lock.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Broadcasts are cleared before the service runs, so broadcast() reports only what this
        // push sent.
        shadowOf(app).clearBroadcastIntents();
        Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    private ShadowNotificationManager notices() {
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
    }

    private String text(int id) {
        return String.valueOf(notices().getNotification(id).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private String broadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The action of the latest broadcast, or null when the push sent none.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void newServiceOpensRequestScreen() {
        push("notificacion", "1", "servicio_id", "101", "nombre", "ana", "apellido", "torres", "monto", "15.5", "telefono", "955");
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(NuevoServicioActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("101 ana torres 15.5 955", open.getStringExtra("ns_servicio_id") + " " + open.getStringExtra("ns_cliente")
                + " " + open.getStringExtra("ns_precio") + " " + open.getStringExtra("ns_telefono"));
        push("notificacion", "1", "servicio_id", "101");
        // A missing amount is passed on as an empty price rather than null.
        assertEquals("", shadowOf(app).getNextStartedActivity().getStringExtra("ns_precio"));
    }

    @Test
    public void eachCodeDoesItsJob() throws Exception {
        // The stored service 101 lets code 2 cancel it: the id is cleared, the cancellation
        // broadcast goes out, and notice 2 names who cancelled and the origin.
        ServiciosSP servicios = new ServiciosSP(act).setId("101").setEstado("AS");
        ConductorSP conductor = new ConductorSP(act);
        push("notificacion", "2", "servicio_id", "101", "nombre", "ana", "apellido", "torres", "origen", "Av. 1");
        assertNull(servicios.getId());
        assertEquals("com.briralio.broadcast.serviciocancelado", broadcast());
        assertTrue(text(2).startsWith("ana torres canceló el servicio de Av. 1"));
        push("notificacion", "3", "monto", "20");
        // Codes 3 and 4 share notice id 3, so the rejection replaces the success notice.
        assertEquals("Tu recarga de PEN 20 se realizo correctamente", text(3));
        push("notificacion", "4", "monto", "10");
        assertEquals("Tu recarga de PEN 10 fue rechazada", text(3));
        // Code 5 stores the message as received (tipo R) with the sender id, then opens
        // NotificacionActivity with its text.
        push("notificacion", "5", "emisor", "9", "mensaje", "hola");
        assertTrue(new MensajesSP(act).getMensajes().contains("\"mensaje\":\"hola\",\"idRemitente\":\"9\",\"tipo\":\"R\""));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificacionActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("hola", open.getStringExtra("message"));
        push("notificacion", "7", "conductor_estado", "DI");
        assertEquals("Actualizado a: DISPONIBLE", text(7));
        // Code 8 also broadcasts a cancellation, and its notice names the service code.
        push("notificacion", "8", "servicio_id", "101", "codigo", "S-101", "conductor_estado", "DI");
        assertEquals("com.briralio.broadcast.serviciocancelado", broadcast());
        assertEquals("Se cancelo el servicio S-101.", text(8));
        notices().getNotification(7).contentIntent.send();   // the older notice still opens the app
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Code 10 saves the credit it carries and shows the service code.
        push("notificacion", "10", "codigo", "S-101", "conductor_estado", "DI", "conductor_credito", "42.50");
        assertEquals("42.50", conductor.getSaldo());
        assertEquals("N° Servicio : S-101", text(10));
        // Codes 11 and 12 each force availability back to D and send their own broadcast, and a
        // notice with id 2 must be present afterwards.
        String[][] cuts = {{"11", "com.briralio.broadcast.suspension"}, {"12", "com.briralio.broadcast.desconexion"}};
        for (String[] cut : cuts) {
            conductor.setEstadoDisponibilidad("C");
            push("notificacion", cut[0], "descripcion", "x");
            assertEquals("D", conductor.getEstadoDisponibilidad());
            assertEquals(cut[1], broadcast());
            assertNotNull(notices().getNotification(2));
        }
    }

    @Test
    public void pushesMissingWhatTheyNeedDoNothing() {
        new ServiciosSP(act).setId("101");
        // Each entry either omits a field its code needs, carries code 6, or is a deleted_messages
        // event; none may broadcast anything.
        String[][] pushes = {{"notificacion", "2"}, {"notificacion", "3"}, {"notificacion", "4", "monto", ""}, {"notificacion", "7"},
                {"notificacion", "8", "servicio_id", "101"}, {"notificacion", "10", "conductor_credito", "1"}, {"notificacion", "6"},
                {"notificacion", "5", "message_type", "deleted_messages"}};
        for (String[] p : pushes) {
            push(p);
            assertNull(broadcast());
        }
        // With the driver data cleared, even a complete message push opens nothing; the stored
        // service id and the empty balance stay as they were, and no push in this test posts a
        // notice.
        new ConductorSP(act).cleanAll();
        push("notificacion", "5", "mensaje", "hola");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("101", new ServiciosSP(act).getId());
        assertNull(new ConductorSP(act).getSaldo());
        assertEquals(0, notices().size());
    }
}
