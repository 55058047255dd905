package com.briralio.platcarc;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import com.briralio.platcarc.persistence.ConductorSP;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecargasTest {

    /**
     * Path of the panel request, which loads the credit, the recharge amounts and the banks; it is
     * used both to script answers and to pick requests out of the server.
     */
    private static final String PANEL = "/rest/recargas/panel-movil/";

    @Rule
    public final JobSupport.StandIn backend = new JobSupport.StandIn();
    @Rule
    public final MockWebServer server = new MockWebServer();
    private MainActivity main;

    private Spinner spinner(int id) {
        return (Spinner) main.findViewById(id);
    }

    /**
     * Selections and text must be set before the click, since the click is what reads them; amount
     * and bank are spinner positions, not ids.
     */
    private void recharge(int amount, int bank, String operation) {
        spinner(R.id.spnMonto).setSelection(amount);
        spinner(R.id.spnBancos).setSelection(bank);
        ((EditText) main.findViewById(R.id.etNumeroOperacion)).setText(operation);
        main.findViewById(R.id.btnRecargar).performClick();
    }

    @Test
    public void creditAmountsAndBanksLoadAndRechargesAreSent() throws Exception {
        String url = backend.start();
        main = JobSupport.open(url, 3);
        TestSupport.waitUntil(() -> "PEN 50.00".equals(JobSupport.text(main, R.id.tvCreditoActual)));
        assertEquals("50.00", new ConductorSP(main).getSaldo());
        assertEquals(3, spinner(R.id.spnMonto).getCount());
        assertEquals(2, spinner(R.id.spnBancos).getCount());
        // Two spaces count as no operation code, so only the required-code toast is expected.
        recharge(2, 1, "  ");
        JobSupport.toast(R.string.num_operacion_obligatorio);
        recharge(2, 1, "OP-1001");
        JobSupport.toast(R.string.recarga_en_proceso);
        backend.await("POST /rest/conductor/recarga/ 200");
        // The same code OP-1001 again, with other positions: the test expects the used-code toast
        // rather than a second accepted recharge.
        recharge(0, 0, "OP-1001");
        JobSupport.toast(R.string.codigo_operacion_utilizado);
    }

    @Test
    public void rechargeSendsTheChosenIdsAndRefreshReloadsOrFails() throws Exception {
        // The first panel request gets credit 5.00 with amounts 7 and 8 and banks 3 and 4; the
        // refresh gets one amount and one bank with credit 7.50; the recharge call gets a failure.
        JobSupport.byPath(server, PANEL, "{\"credito\":\"5.00\",\"montos_recarga\":[{\"id\":7,\"monto\":10},{\"id\":8,"
                        + "\"monto\":20}],\"bancos_recarga\":[{\"id\":3,\"nombre\":\"a\",\"cuenta\":\"1\"},{\"id\":4,\"nombre\":\"b\",\"cuenta\":\"2\"}]}",
                PANEL, "{\"credito\":\"7.50\",\"montos_recarga\":[{\"id\":9,\"monto\":5}],\"bancos_recarga\":[{\"id\":5,\"nombre\":\"c\",\"cuenta\":\"3\"}]}",
                "/rest/conductor/recarga/", JobSupport.failure());
        // A stale stored balance of 1.00, so the check below proves the panel answer overwrote it
        // with 5.00.
        new ConductorSP(Robolectric.buildActivity(Activity.class).get()).setSaldo("1.00");
        main = JobSupport.open(server.url("/").toString(), 3);
        TestSupport.waitUntil(() -> "PEN 5.00".equals(JobSupport.text(main, R.id.tvCreditoActual)));
        assertEquals("5.00", new ConductorSP(main).getSaldo());
        recharge(1, 1, "OP-9");
        JobSupport.toast(R.string.problem_internet);
        RecordedRequest sent = JobSupport.take(server, "/rest/conductor/recarga/");
        assertEquals("Bearer token-conductor-1", sent.getHeader("Authorization"));
        // Positions 1 and 1 are amount id 8 (value 20) and bank id 4, so the body carries ids as
        // strings: monto is "8", the id, not 20.
        assertEquals("{\"banco_id\":\"4\",\"codigo_operacion\":\"OP-9\",\"monto\":\"8\"}", sent.getBody().readUtf8());

        shadowOf(main).clickMenuItem(R.id.action_update);
        TestSupport.waitUntil(() -> "PEN 7.50".equals(JobSupport.text(main, R.id.tvCreditoActual)));
        assertEquals(1, spinner(R.id.spnMonto).getCount());
        assertEquals(1, spinner(R.id.spnBancos).getCount());

        // The label is checked right after the click with no wait: with both networks down the
        // failure text is expected without any request.
        TestSupport.offline();
        shadowOf(main).clickMenuItem(R.id.action_update);
        assertEquals(main.getString(R.string.no_se_pudo_obtener_saldo), JobSupport.text(main, R.id.tvCreditoActual));
        main.selectItem(3);
        JobSupport.toast(R.string.conexion_re);
    }

    @Test
    public void aPanelFailureAfterLeavingTheScreenIsDropped() throws Exception {
        JobSupport.byPath(server, PANEL, JobSupport.failure());
        main = JobSupport.open(server.url("/").toString(), 3);
        // Leaves for another drawer item before the failing panel answer arrives.
        main.selectItem(5);
        main.getSupportFragmentManager().executePendingTransactions();
        JobSupport.take(server, PANEL);
        // Pumps the main looper for about a second so the late failure is delivered; the test
        // passes if nothing throws.
        long end = System.currentTimeMillis() + 1000;
        TestSupport.waitUntil(() -> System.currentTimeMillis() > end);
    }
}
