/*
 * Checks the settings page reached from the navigation drawer and the update screen it opens. The
 * first test starts MainActivity against a MockWebServer that answers every request with an empty
 * JSON object, opens drawer row 5 and follows the update link. The second drives
 * NuevaVersionActivity alone, with no server.
 */
package com.briralio.platcarc;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.briralio.platcarc.presentation.NuevaVersionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (drawer row 5) and the update screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsShowVersionAndOpenUpdateScreen() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                return new MockResponse().setBody("{}");
            }
        });
        server.start();
        TestSupport.storeDriver(server.url("/").toString());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // The drawer must already be laid out, since getChildAt(5) is null when fewer than six
        // rows exist; position and id are both 5.
        drawer.performItemClick(drawer.getChildAt(5), 5, 5);
        // Commits the fragment transaction now, so the version view exists for the next line.
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals("0.6", ((TextView) main.findViewById(R.id.tvVersionApp)).getText().toString());
        main.findViewById(R.id.showUpdate).performClick();
        assertEquals(NuevaVersionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        server.shutdown();
    }

    @Test
    public void updateNowOpensStorePageAndLaterCloses() {
        NuevaVersionActivity screen = Robolectric.buildActivity(NuevaVersionActivity.class).setup().get();
        // The store intent is only recorded, not shown, so the screen is expected to stay open.
        screen.findViewById(R.id.btnActualizarAhora).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.briralio.didi.testdriver", store.getDataString());
        assertFalse(screen.isFinishing());
        // Later is expected to close the screen.
        screen.findViewById(R.id.btnMejorDespues).performClick();
        assertTrue(screen.isFinishing());
    }
}
