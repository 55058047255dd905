/*
 * Groups two text views and a radio button as public fields, with no behaviour.
 */
package com.briralio.platcarc.presentation.holders;

import android.widget.RadioButton;
import android.widget.TextView;

public class ViewHolderBanco {
    public TextView nombre;
    public TextView cuenta;
    public RadioButton radio;
}
