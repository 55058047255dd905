/*
 * Wraps a single text view in a public field, with no behaviour.
 */
package com.briralio.platcarc.presentation.holders;

import android.widget.TextView;

public class ViewHolderMonto {
    public TextView monto;
}
