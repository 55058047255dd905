/*
 * Binds a list of Banco entries to rows of a layout chosen by the caller, for both the closed view
 * and the drop-down of a spinner-style widget. getView and getDropDownView both delegate to
 * getCustomView. It inflates the layout only when no recycled row is offered, caches the row's
 * views in a ViewHolderBanco stored as the row tag, and then writes the bank's upper-cased name
 * and its account.
 */
package com.briralio.platcarc.presentation.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.briralio.platcarc.R;
import com.briralio.platcarc.domains.entities.Banco;
import com.briralio.platcarc.presentation.holders.ViewHolderBanco;

import java.util.List;

public class BancosAdapter extends ArrayAdapter<Banco> {

    private List<Banco> list;
    final String TAG = getClass().getSimpleName();
    private Activity activity;
    private int layout;
    /**
     * The resource id is kept so that getCustomView inflates the same layout the superclass was
     * given. The same list instance is then read by getCount and getCustomView.
     */
    public BancosAdapter(Activity activity, int resource, List<Banco> list) {
        super(activity, resource, list);
        this.activity = activity;
        this.layout = resource;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The count comes straight from the stored list and is logged on each call.
        Log.d(TAG,String.valueOf(list.size()));
        return list.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        ViewHolderBanco holder = null;
        View view = convertView;
        // A recycled row already carries its holder in its tag, so findViewById runs only when a
        // row is first inflated.
        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(layout, null);
            holder = new ViewHolderBanco();
            holder.nombre = (TextView) view.findViewById(R.id.tvNombre);
            holder.cuenta = (TextView) view.findViewById(R.id.tvCuenta);
            holder.radio = (RadioButton) view.findViewById(R.id.rbSelect);
            view.setTag(holder);
        } else {
            holder = (ViewHolderBanco) view.getTag();
        }

        // getNombre must return a non-null value, because toUpperCase is called on it directly.
        holder.nombre.setText(list.get(position).getNombre().toUpperCase());
        holder.cuenta.setText(list.get(position).getCuenta());

        return view;
    }
}
