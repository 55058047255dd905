/*
 * Adapter that builds each navigation drawer row from an ObjectDrawerItem, showing its icon
 * resource and name in the given row layout.
 */
package com.briralio.platcarc.presentation.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briralio.platcarc.MainActivity.ObjectDrawerItem;
import com.briralio.platcarc.R;

/**
 * Drawer rows: the item's icon and name.
 */
public class DrawerItemCustomAdapter extends ArrayAdapter<ObjectDrawerItem> {

    /**
     * Row layout passed to the constructor; every row is inflated from it.
     */
    private int layoutResourceId;

    public DrawerItemCustomAdapter(Context context, int layoutResourceId, ObjectDrawerItem[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused and only rebound; a new row is inflated unattached because the
        // ListView adds it itself.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        }
        // The icon is set as a drawable resource id and the name as text, so every row is rebound
        // on each call.
        ObjectDrawerItem item = getItem(position);
        ((ImageView) view.findViewById(R.id.imageViewIcon)).setImageResource(item.icon);
        ((TextView) view.findViewById(R.id.textViewName)).setText(item.name);
        return view;
    }
}
