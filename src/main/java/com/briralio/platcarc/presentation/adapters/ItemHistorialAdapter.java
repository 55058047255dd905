/*
 * Shows delivered services as rows of item_list_finalizados, one row per Servicio. getView
 * recycles rows through a ViewHolder tag and parses each service's date and time to print the hour
 * and minute. It capitalizes the name and destination, and prefixes the price with the currency
 * read from ConductorSP. A boolean array is built in the constructor with one slot per service. It
 * records which positions fall on today's date so that their hour is drawn bold.
 */
package com.briralio.platcarc.presentation.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briralio.platcarc.R;
import com.briralio.platcarc.domains.entities.Servicio;
import com.briralio.platcarc.persistence.ConductorSP;
import com.briralio.platcarc.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.WordUtils;

/**
 * Adaptador para la lista de los servicios entregados
 */
public class ItemHistorialAdapter  extends ArrayAdapter<Servicio>{
    private List<Servicio> lstServicios;
    /**
     * Captured once in the constructor; it fixes the length of isBold, so the bold flags are
     * indexed by position against the list's initial size.
     */
    private int sizeList = 0;
    private Activity activity;
    private ConductorSP conductorSP;
    /**
     * Per-position bold flags, all false at the start; a slot becomes true once its service's date
     * equals today's, and it stays true for the life of the adapter.
     */
    private boolean[] isBold;

    public ItemHistorialAdapter(Activity activity, List<Servicio> objects) {
        super(activity, R.layout.item_list_finalizados, objects);
        sizeList = objects.size();
        this.activity = activity;
        this.lstServicios = objects;
        conductorSP = new ConductorSP(activity);
        initListBold();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;
        ViewHolder holder;
        if(item == null){
            LayoutInflater inflater = activity.getLayoutInflater();
            item = inflater.inflate(R.layout.item_list_finalizados,null);
            holder = new ViewHolder();
            holder.name = (TextView) item.findViewById(R.id.tvName);
            holder.address = (TextView) item.findViewById(R.id.tvAddress);
            holder.destino = (TextView) item.findViewById(R.id.tvDireccionDestino);
            holder.hour = (TextView) item.findViewById(R.id.tvHour);
            holder.total = (TextView) item.findViewById(R.id.tvTotal);
            holder.payment = (ImageView) item.findViewById(R.id.imgPayment);
            holder.codigo = (TextView) item.findViewById(R.id.tvCodigo);

            item.setTag(holder);
        }else{
            holder = (ViewHolder) item.getTag();
        }
        // The service's date and time strings are joined with a space to fit this pattern. If
        // parsing fails, the exception is only logged and the calendar keeps the current time, so
        // the row shows the hour at which it was drawn.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar dateService = Calendar.getInstance();
        try {
            dateService.setTime(sdf.parse(lstServicios.get(position).getFecha()+" "+lstServicios.get(position).getHora()));
        } catch (ParseException e) {
            Log.e("ParseException",e.getMessage());
        }

        holder.name.setText(WordUtils.capitalize(lstServicios.get(position).getNombres()));
        holder.address.setText(lstServicios.get(position).getOrigin());
        // Hour and minute are each passed through Util.concatenarCeros and joined with a colon.
        holder.hour.setText(Util.concatenarCeros(dateService.get(Calendar.HOUR_OF_DAY))+":"+Util.concatenarCeros(dateService.get(Calendar.MINUTE)));
        if(lstServicios.get(position).getDestino() != null){
            // An empty destination shows "No establecido". A null destination empties the text.
            if(!lstServicios.get(position).getDestino().equals("")){
                holder.destino.setText(WordUtils.capitalize(lstServicios.get(position).getDestino()));
            }else{
                holder.destino.setText("No establecido");
            }
        }else{
            holder.destino.setText("");
        }

        // Util.getDate() is compared as a string with getFecha, so both must use the same format
        // to match; a match marks this position bold.
        if(Util.getDate().equals(lstServicios.get(position).getFecha())){
            isBold[position] = true;
        }
        // Both branches set the typeface because a recycled row may still carry the bold style
        // from another position.
        if(isBold[position]){
            holder.hour.setTypeface(null, Typeface.BOLD);
        }else {
            holder.hour.setTypeface(null, Typeface.NORMAL);
        }

        // The currency is read from ConductorSP on every bind and joined to the price with a
        // space.
        holder.total.setText(conductorSP.getMoneda()+" "+lstServicios.get(position).getPrecio());
        holder.codigo.setText(lstServicios.get(position).getCodigo());

        return item;
    }

    /**
     * Java already sets every slot of a new boolean array to false; the loop states that starting
     * state explicitly.
     */
    private void initListBold(){
        isBold = new boolean[sizeList];
        for(int i = 0 ;i < sizeList ; i++){
            isBold[i] = false;
        }
    }

    /**
     * Caches the row's child views. It is created once per inflated row and reused through the row
     * tag.
     */
    static class ViewHolder{
        TextView name;
        TextView address;
        TextView destino;
        TextView hour;
        TextView total;
        ImageView payment;
        TextView codigo;
    }
}
