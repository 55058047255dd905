/*
 * Groups two text views as public fields, with no behaviour of its own.
 */
package com.briralio.platcarc.presentation.holders;

import android.widget.TextView;

public class ViewHolderMensaje {
    public TextView mensaje;
    public TextView fecha;
}
