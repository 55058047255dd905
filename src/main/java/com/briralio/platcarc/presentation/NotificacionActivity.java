/*
 * Shows a received message text in a custom, non-cancelable dialog and closes the activity when
 * the accept button is pressed. The text comes from the intent extra "message", with a fixed
 * default when that extra is absent.
 */
package com.briralio.platcarc.presentation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briralio.platcarc.R;

public class NotificacionActivity extends Activity {

    private String TAG = NotificacionActivity.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtenemos el texto del mensaje recibido
        String mensaje = "No llego el mensaje";
        // getStringExtra returns null when the key is absent, so the default text is kept in that
        // case.
        if (getIntent().getStringExtra("message") != null) {
            mensaje = getIntent().getStringExtra("message");
        }

        LayoutInflater layoutInflaterAndroid = (LayoutInflater) NotificacionActivity.this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent builds the layout without attaching it; the dialog provides
        // the container.
        View view = layoutInflaterAndroid.inflate(R.layout.dialog_personalizado, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(NotificacionActivity.this);

        builder.setCancelable(false); // Evita cancelar con el boton atras.
        builder.setView(view);

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvMensaje = (TextView) view.findViewById(R.id.tvMensaje);
        Button tvCerrar = (Button) view.findViewById(R.id.tvAceptar);

        tvTitle.setText(R.string.mensaje_title);
        tvMensaje.setText(mensaje);
        tvCerrar.setText(R.string.aceptar);

        // show() creates and displays the dialog using the builder settings made so far.
        final AlertDialog alert = builder.show();

        // Al cancelar se cierra el dialogo
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                alert.dismiss();
            }
        });

        // The accept button dismisses the dialog and finishes the activity, so no empty activity
        // is left behind.
        tvCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                finish();
            }
        });
    }
}
