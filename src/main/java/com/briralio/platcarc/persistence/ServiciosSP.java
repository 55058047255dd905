/*
 * Persists the current service's fields as strings in the private Service preferences file.
 * setServicio replaces all stored data with a new service and marks it with state code AS, after
 * which setId and setEstado can change single keys; cleanAll erases everything.
 */
package com.briralio.platcarc.persistence;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.google.inject.Provider;

public class ServiciosSP {

    private static final String SHP_SERVICIO = "Service";

    private static final String KEY_ID = "id";
    private static final String KEY_ESTATE = "estado";
    private static final String KEY_NAME = "name";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_ORIGIN = "origin";
    private static final String KEY_LAT_ORIGIN = "lat_origin";
    private static final String KEY_LNG_ORIGIN = "lng_origin";
    private static final String KEY_DESTINATION = "destination";
    private static final String KEY_LAT_DESTINATION = "lat_destination";
    private static final String KEY_LNG_DESTINATION = "lng_destination";
    private static final String KEY_DATE = "date";
    private static final String KEY_TIME = "time";
    private static final String KEY_PAYMENT = "payment";
    private static final String KEY_CODE = "code";

    /**
     * All reads and writes go through this one handle, opened by either constructor on the same
     * file.
     */
    private SharedPreferences prefServicios;

    @Inject
    ServiciosSP(Provider<Context> context) {
        prefServicios = context.get().getSharedPreferences(SHP_SERVICIO, Context.MODE_PRIVATE);
    }

    public ServiciosSP(Activity activity) {
        prefServicios = activity.getSharedPreferences(SHP_SERVICIO, Context.MODE_PRIVATE);
    }

    //----GET & SET----

    public ServiciosSP setId(String id) {
        // Writes synchronously with commit and returns this for chaining.
        prefServicios.edit().putString(KEY_ID, id).commit();
        return this;
    }

    public String getId() {
        return prefServicios.getString(KEY_ID, null);
    }

    public ServiciosSP setEstado(String estado) {
        prefServicios.edit().putString(KEY_ESTATE, estado).commit();
        return this;
    }

    /**
     * null before any service was stored or after cleanAll.
     */
    public String getEstado() {
        return prefServicios.getString(KEY_ESTATE, null);
    }

    //----PUT SERVICE----

    public ServiciosSP setServicio(Long id, String name, String phone, String origin, String latOrigin,
                                   String lngOrigin, String destination, String latDestination,
                                   String lngDestination, String date, String time, String payment,
                                   String code) {

        // The clear on this editor runs before the puts when committed, so keys from an earlier
        // service never survive next to the new ones.
        SharedPreferences.Editor editor = prefServicios.edit().clear();
        // String.valueOf turns a null id into the text "null" instead of failing.
        editor.putString(KEY_ID, String.valueOf(id));
        editor.putString(KEY_NAME, name);
        editor.putString(KEY_PHONE, phone);
        editor.putString(KEY_ORIGIN, origin);
        editor.putString(KEY_LAT_ORIGIN, latOrigin);
        editor.putString(KEY_LNG_ORIGIN, lngOrigin);
        editor.putString(KEY_DESTINATION, destination);
        editor.putString(KEY_LAT_DESTINATION, latDestination);
        editor.putString(KEY_LNG_DESTINATION, lngDestination);
        editor.putString(KEY_DATE, date);
        editor.putString(KEY_TIME, time);
        editor.putString(KEY_PAYMENT, payment);
        editor.putString(KEY_CODE, code);
        // Every new service starts in state AS, the same value as Servicio.EST_ASIGNADO.
        editor.putString(KEY_ESTATE, "AS");
        // commit writes the whole batch at once, so readers see either the old service or the new
        // one.
        editor.commit();

        return this;
    }

    //----CLEAN DATA----

    public void cleanAll(){prefServicios.edit().clear().commit();}

}
