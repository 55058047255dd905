/*
 * Shows each Monto as a single text row of a layout supplied by the caller, formatted as the
 * driver's currency, a space and the amount. ConductorSP is supplied by RoboGuice field injection
 * in the constructor. getView and getDropDownView both go through getCustomView, which reuses rows
 * through a ViewHolderMonto tag.
 */
package com.briralio.platcarc.presentation.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.briralio.platcarc.R;
import com.briralio.platcarc.domains.entities.Monto;
import com.briralio.platcarc.persistence.ConductorSP;
import com.briralio.platcarc.presentation.holders.ViewHolderMonto;
import com.google.inject.Inject;

import java.util.List;

import roboguice.RoboGuice;

public class MontosAdapter extends ArrayAdapter<Monto> {

    private List<Monto> list;
    final String TAG = getClass().getSimpleName();
    private Activity activity;
    private int layout;
    /**
     * Filled by RoboGuice when the constructor calls injectMembers, not by a constructor argument.
     */
    @Inject
    ConductorSP conductorSP;

    public MontosAdapter(Activity activity, int resource, List<Monto> list) {
        super(activity, resource, list);
        // Injection must happen before any row is drawn, since getCustomView dereferences
        // conductorSP.
        RoboGuice.getInjector(activity).injectMembers(this);
        this.activity = activity;
        this.layout = resource;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list size is logged at error level on each call.
        Log.e(TAG,String.valueOf(list.size()));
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
        ViewHolderMonto holder = null;
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(layout, null);
            holder = new ViewHolderMonto();
            holder.monto = (TextView) view.findViewById(R.id.tvMonto);
            view.setTag(holder);
        } else {
            holder = (ViewHolderMonto) view.getTag();
        }

        // The currency prefix is read on every bind, so a change stored in ConductorSP appears at
        // the next redraw.
        holder.monto.setText(conductorSP.getMoneda()+" "+String.valueOf(list.get(position).getMonto()));

        return view;
    }

}
