/*
 * Stores the company's REST address, socket address and code in the private Servidores preferences
 * file. Setters commit one key and return this for chaining; getters return null until the key is
 * written.
 */
package com.briralio.platcarc.persistence;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.google.inject.Provider;

public class ServidoresSP {

    /**
     * Public so callers can pass these names to removeItem.
     */
    public static final String KEY_EMPRESA_REST = "empresa_rest";
    public static final String KEY_EMPRESA_SOCKET = "empresa_socket";
    public static final String KEY_EMPRESA_CODIGO = "empresa_codigo";

    private static final String SHP_SERVIDORES = "Servidores";

    private SharedPreferences prefServidores;

    @Inject
    ServidoresSP(Provider<Context> context) {
        prefServidores = context.get().getSharedPreferences(SHP_SERVIDORES, Context.MODE_PRIVATE);
    }

    public ServidoresSP(Activity activity) {
        prefServidores = activity.getSharedPreferences(SHP_SERVIDORES, Context.MODE_PRIVATE);
    }

    /**
     * commit blocks until the value is on disk.
     */
    public ServidoresSP setEmpresaRest(String url) {
        prefServidores.edit().putString(KEY_EMPRESA_REST, url).commit();
        return this;
    }

    public ServidoresSP setEmpresaSocket(String url) {
        prefServidores.edit().putString(KEY_EMPRESA_SOCKET, url).commit();
        return this;
    }

    public ServidoresSP setEmpresaCodigo(String codigo) {
        prefServidores.edit().putString(KEY_EMPRESA_CODIGO, codigo).commit();
        return this;
    }

    /**
     * Returns null until the REST address was set or after it was removed.
     */
    public String getEmpresaRest() {
        return prefServidores.getString(KEY_EMPRESA_REST, null);
    }

    public String getEmpresaSocket() {
        return prefServidores.getString(KEY_EMPRESA_SOCKET, null);
    }

    public String getEmpresaCodigo() {
        return prefServidores.getString(KEY_EMPRESA_CODIGO, null);
    }

    /**
     * Any key name works; a key that is not stored is ignored.
     */
    public ServidoresSP removeItem(String cabecera) {
        prefServidores.edit().remove(cabecera).commit();
        return this;
    }

    /**
     * apply clears memory at once but writes to disk in the background, unlike the setters'
     * blocking commit.
     */
    public void cleanAll() {
        prefServidores.edit().clear().apply();
    }
}
