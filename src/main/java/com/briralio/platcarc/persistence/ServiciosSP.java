package com.briralio.platcarc.persistence;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.google.inject.Provider;

/**
 * Current service data in the private "Service" preferences file. setId and setEstado commit
 * synchronously and return this for chaining.
 */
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

    private SharedPreferences prefServicios;

    @Inject
    ServiciosSP(Provider<Context> context) {
        prefServicios = context.get().getSharedPreferences(SHP_SERVICIO, Context.MODE_PRIVATE);
    }

    /**
     * Opens the same "Service" file as the injected constructor, so both share data.
     */
    public ServiciosSP(Activity activity) {
        prefServicios = activity.getSharedPreferences(SHP_SERVICIO, Context.MODE_PRIVATE);
    }

    //----GET & SET----

    public ServiciosSP setId(String id) {
        prefServicios.edit().putString(KEY_ID, id).commit();
        return this;
    }

    /**
     * Returns null when no id is stored. The id is read back as a string.
     */
    public String getId() {
        return prefServicios.getString(KEY_ID, null);
    }

    /**
     * Stores a service state code as a plain string, like the codes defined in Servicio.
     */
    public ServiciosSP setEstado(String estado) {
        prefServicios.edit().putString(KEY_ESTATE, estado).commit();
        return this;
    }

    public String getEstado() {
        return prefServicios.getString(KEY_ESTATE, null);
    }

    //----PUT SERVICE----

    public ServiciosSP setServicio(Long id, String name, String phone, String origin, String latOrigin,
                                   String lngOrigin, String destination, String latDestination,
                                   String lngDestination, String date, String time, String payment,
                                   String code) {

        prefServicios.edit().clear();
        prefServicios.edit().putLong(KEY_ID, id);
        prefServicios.edit().putString(KEY_NAME, name);
        prefServicios.edit().putString(KEY_PHONE, phone);
        prefServicios.edit().putString(KEY_ORIGIN, origin);
        prefServicios.edit().putString(KEY_LAT_ORIGIN, latOrigin);
        prefServicios.edit().putString(KEY_LNG_ORIGIN, lngOrigin);
        prefServicios.edit().putString(KEY_DESTINATION, destination);
        prefServicios.edit().putString(KEY_LAT_DESTINATION, latDestination);
        prefServicios.edit().putString(KEY_LNG_DESTINATION, lngDestination);
        prefServicios.edit().putString(KEY_DATE, date);
        prefServicios.edit().putString(KEY_TIME, time);
        prefServicios.edit().putString(KEY_PAYMENT, payment);
        prefServicios.edit().putString(KEY_CODE, code);
        prefServicios.edit().putString(KEY_ESTATE, "AS");
        prefServicios.edit().commit();

        return this;
    }

    //----CLEAN DATA----

    public void cleanAll(){prefServicios.edit().clear().commit();}

}
