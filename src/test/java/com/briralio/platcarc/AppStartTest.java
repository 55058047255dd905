/*
 * Robolectric tests of app start-up: the splash screen's next activity, and that each drawer row
 * in MainActivity opens its screen.
 */
package com.briralio.platcarc;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.briralio.platcarc.presentation.ActivateActivity;
import com.briralio.platcarc.presentation.SplashActivity;
import com.briralio.platcarc.presentation.fragments.ConfiguracionFragment;
import com.briralio.platcarc.presentation.fragments.HistorialFragment;
import com.briralio.platcarc.presentation.fragments.MensajesFragment;
import com.briralio.platcarc.presentation.fragments.PerfilFragment;
import com.briralio.platcarc.presentation.fragments.RecargasFragment;
import com.briralio.platcarc.presentation.sliding.SlidingTabsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void freshInstallOpensActivation() {
        // GPS is reported as enabled through TestSupport before the splash screen runs.
        TestSupport.gps(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The shadow records started activities, so the test checks the intent without leaving the
        // splash screen.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivateActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void mainActivityOpensEveryDrawerScreen() throws Exception {
        // Every request the screens make during the walk gets an empty JSON object as its answer.
        MockWebServer server = new MockWebServer();
        for (int i = 0; i < 20; i++) {
            server.enqueue(new MockResponse().setBody("{}"));
        }
        server.start();
        // TestSupport stores a driver whose server address is this mock server's URL.
        TestSupport.storeDriver(server.url("/").toString());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        Class<?>[] screens = {SlidingTabsFragment.class, MensajesFragment.class, RecargasFragment.class,
                HistorialFragment.class, ConfiguracionFragment.class, PerfilFragment.class};
        // Row 0 is not clicked; rows 1 to 6 must open the six screens in this order.
        for (int row = 1; row <= screens.length; row++) {
            drawer.performItemClick(drawer.getChildAt(row), row, row);
            // Commits the fragment transaction now, so findFragmentById sees the new screen.
            main.getSupportFragmentManager().executePendingTransactions();
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
            assertEquals(screens[row - 1], shown.getClass());
        }
        server.shutdown();
    }
}
