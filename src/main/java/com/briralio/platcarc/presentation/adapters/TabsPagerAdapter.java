/*
 * Supplies the panel tabs to a FragmentPagerAdapter: position 0 builds a MapaFragment and position
 * 1 a ReservasFragment. Tab titles come from the array_tabs string array, and the tab count is
 * parsed from the num_tabs string resource.
 */
package com.briralio.platcarc.presentation.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.briralio.platcarc.R;
import com.briralio.platcarc.presentation.fragments.panel.MapaFragment;
import com.briralio.platcarc.presentation.fragments.panel.ReservasFragment;

import roboguice.fragment.RoboFragment;

/**
 * Adaptador de los FragmentPagerAdapter(Ayuda a mantener el estado de los fragment)
 */

public class TabsPagerAdapter extends FragmentPagerAdapter {

    Context context;

    public TabsPagerAdapter(FragmentManager fm,Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String[] title= context.getResources().getStringArray(R.array.array_tabs);
        // array_tabs must hold at least as many entries as num_tabs declares, or this index goes
        // out of bounds.
        return title[position];
    }

    @Override
    public Fragment getItem(int index) {
        RoboFragment rf = null;
        switch (index) {
            case 0:
                rf = new MapaFragment();
                break;
            case 1:
                rf = new ReservasFragment();
                break;
        }
        // Any index other than 0 or 1 returns null, so a count above 2 would give the pager a null
        // fragment.
        return rf;
    }

    @Override
    public int getCount() {
        String numTabs = context.getString(R.string.num_tabs);
        // Integer.valueOf throws NumberFormatException if num_tabs is not a plain integer string.
        Integer nTabs = Integer.valueOf(numTabs);
        return nTabs;
    }
}
