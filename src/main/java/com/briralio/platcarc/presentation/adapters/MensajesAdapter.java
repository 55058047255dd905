/*
 * Renders Mensaje items into rows of a layout supplied by the caller, caching the row views
 * through a ViewHolderMensaje kept in the row tag. Each row shows the message text and, when
 * present, its date formatted by Util.formatDateMsg. The message type then picks the text colour
 * and the icon to the left of the date. Received messages get one pair, and every other type gets
 * the other.
 */
package com.briralio.platcarc.presentation.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.briralio.platcarc.R;
import com.briralio.platcarc.domains.entities.Mensaje;
import com.briralio.platcarc.presentation.holders.ViewHolderMensaje;
import com.briralio.platcarc.util.Util;

import java.util.List;

public class MensajesAdapter extends ArrayAdapter<Mensaje> {

    private List<Mensaje> list;
    final String TAG = getClass().getSimpleName();
    private Activity activity;
    private int layout;

    public MensajesAdapter(Activity activity, int resource, List<Mensaje> list) {
        super(activity, resource, list);
        this.activity = activity;
        this.layout = resource;
        this.list = list;
    }

    @Override
    public int getCount() {
        Log.d(TAG,String.valueOf(list.size()));
        return list.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Public, but reached here only through getView; this adapter gives no drop-down override.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        ViewHolderMensaje holder = null;
        View view = convertView;
        if (view == null) {
            view = activity.getLayoutInflater().inflate(layout, null);
            holder = new ViewHolderMensaje();
            holder.mensaje = (TextView) view.findViewById(R.id.tvMensaje);
            holder.fecha = (TextView) view.findViewById(R.id.tvFecha);
            view.setTag(holder);
        } else {
            holder = (ViewHolderMensaje) view.getTag();
        }

        holder.mensaje.setText(list.get(position).getMensaje());
        // When there is no date, the text is emptied, so a recycled row never keeps the previous
        // message's date.
        if(list.get(position).getFechaMensaje() != null) {
            holder.fecha.setText(" " + Util.formatDateMsg(list.get(position).getFechaMensaje()));
        } else {
            holder.fecha.setText("");
        }
        // getTipo must be non-null because equals is called on it. Any value not equal to
        // MENSAJE_RECIBIDO gets the sent style.
        if(list.get(position).getTipo().equals(Mensaje.MENSAJE_RECIBIDO)){
            Log.d(TAG, "->" + list.get(position).getMensaje());
            Log.d(TAG, "->" + list.get(position).getTipo() + "== " + Mensaje.MENSAJE_RECIBIDO);
            holder.mensaje.setTextColor(activity.getResources().getColor(R.color.baseColor));
            // Only the left drawable is set, and the zeros clear the other three sides. Both
            // branches set colour and icon, so a recycled row never keeps the other type's style.
            holder.fecha.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.email_received,0,0,0);
        }else{
            holder.mensaje.setTextColor(activity.getResources().getColor(android.R.color.black));
            holder.fecha.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.email_send,0,0,0);
        }

        return view;
    }
}
