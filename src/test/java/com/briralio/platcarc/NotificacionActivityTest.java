/*
 * Checks that NotificacionActivity shows its message extra in an alert dialog, or a fixed fallback
 * text when the extra is null, and that tapping tvAceptar both finishes the activity and dismisses
 * the dialog.
 */
package com.briralio.platcarc;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.briralio.platcarc.presentation.NotificacionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class NotificacionActivityTest {

    @Test
    public void showsTheMessageOrItsFallbackAndClosesOnAceptar() {
        // Each pair holds the extra to send and the text expected on screen; the null entry
        // exercises the fallback.
        String[][] cases = {{"Dirígete a la base", "Dirígete a la base"}, {null, "No llego el mensaje"}};
        for (String[] c : cases) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificacionActivity.class).putExtra("message", c[0]);
            NotificacionActivity screen = Robolectric.buildActivity(NotificacionActivity.class, intent).setup().get();
            Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(c[1], ((TextView) dialog.findViewById(R.id.tvMensaje)).getText().toString());
            // The screen must stay open until the button is pressed.
            assertFalse(screen.isFinishing());
            dialog.findViewById(R.id.tvAceptar).performClick();
            assertTrue(screen.isFinishing());
            assertFalse(dialog.isShowing());
        }
    }
}
