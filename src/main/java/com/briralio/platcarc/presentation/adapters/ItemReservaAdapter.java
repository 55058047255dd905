/*
 * Lists Reserva entries by zone in item_list_reserva rows and lets the user highlight a row by
 * tapping it. getView fills each row with the zone name, reservation count and driver count, and
 * tints rows that have reservations. Every holder created during inflation is also added to
 * mapaFilaReserva. The click handler resaltarFila walks that list to paint the tapped zone's row
 * and turn the others white.
 */
package com.briralio.platcarc.presentation.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briralio.platcarc.R;
import com.briralio.platcarc.domains.entities.Reserva;

import java.util.ArrayList;
import java.util.List;

public class ItemReservaAdapter extends ArrayAdapter<Reserva> {
    private static String TAG = ItemReservaAdapter.class.getName();
    private List<Reserva> lstServiciosEspera;
    private Activity activity;

    /**
     * Grows by one holder for each freshly inflated row and never for recycled ones, so it holds
     * every row view this adapter has inflated, not one entry per Reserva.
     */
    private List<ViewHolder> mapaFilaReserva;

    public ItemReservaAdapter(Activity activity, List<Reserva> objects) {
        super(activity, R.layout.item_list_reserva, objects);
        this.activity = activity;
        this.lstServiciosEspera = objects;
        mapaFilaReserva = new ArrayList<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;
        ViewHolder holder;

        if (item == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            item = inflater.inflate(R.layout.item_list_reserva, null);

            holder = new ViewHolder();
            holder.lytFilaReserva = (LinearLayout) item.findViewById(R.id.lytFilaReserva);
            holder.zona = (TextView) item.findViewById(R.id.zona);
            holder.aQuince = (TextView) item.findViewById(R.id.a_quince);
            holder.cantConductores = (TextView) item.findViewById(R.id.cant_unidades);
            item.setTag(holder);
            mapaFilaReserva.add(holder);
        } else {
            holder = (ViewHolder) item.getTag();
        }
        Reserva r = this.lstServiciosEspera.get(position);

        // A new listener is attached on every bind. It receives the row layout itself, which is
        // why resaltarFila can find R.id.zona inside the clicked view.
        holder.lytFilaReserva.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resaltarFila(v);
            }
        });
        holder.zona.setText(String.valueOf(r.getNombreZona()));
        holder.aQuince.setText(String.valueOf(r.getNumReservas()));
        holder.cantConductores.setText(String.valueOf(r.getNumConductores()));

        // This colour is set again on every bind, so a highlight made by resaltarFila lasts only
        // until the row is redrawn. The row then returns to its reservation-based colour.
        if (r.getNumReservas() > 0) {
            holder.lytFilaReserva.setBackgroundColor(activity.getResources().getColor(R.color.amarillo_suave));
        } else {
            holder.lytFilaReserva.setBackgroundColor(Color.WHITE);
        }

        return item;
    }


    //RESALTAR LA FILA SELECCIONADA Y RESTABLECER LAS DEMAS
    public void resaltarFila(View vHolder) {
        // Rows are matched by the zone text they currently display, not by position. Every row
        // showing the same zone name is therefore highlighted, and reused holders are judged by
        // what they show now.
        String t = ((TextView) vHolder.findViewById(R.id.zona)).getText().toString();

        Log.d(TAG, "**********************************************");
        Log.d(TAG, "t -> " + t);
        for (ViewHolder m : mapaFilaReserva) {
            Log.d(TAG, "tn -> " + m.zona.getText().toString());
            if (m.zona.getText().toString().equals(t)) {
                Log.i(TAG, "tn -> pintado : " + t);
                m.lytFilaReserva.setBackgroundColor(activity.getResources().getColor(R.color.plomo_sligero));
            } else {
                // Rows that do not match become white, including those that were tinted because
                // they had reservations.
                m.lytFilaReserva.setBackgroundColor(Color.WHITE);
            }
        }
    }

    static class ViewHolder {
        LinearLayout lytFilaReserva;
        TextView zona;
        TextView aQuince;
        TextView cantConductores;
    }


}
