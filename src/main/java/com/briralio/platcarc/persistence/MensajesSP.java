/*
 * Keeps the received messages as one JSON array under a single key in the private Mensajes
 * preferences file. addMensaje reads the stored array, appends the new message and writes the
 * whole list back, so the stored order is the order of calls.
 */
package com.briralio.platcarc.persistence;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.briralio.platcarc.domains.entities.Mensaje;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class MensajesSP {

	private String TAG = getClass().getName();

	private static final String SHP_MENSAJES = "Mensajes";
	private static final String KEY_MENSAJES = "recibidos";

	private SharedPreferences prefMensajes;

	public MensajesSP(Activity activity) {
		prefMensajes = activity.getSharedPreferences(SHP_MENSAJES, Context.MODE_PRIVATE);
	}

	@Inject
	MensajesSP(Provider<Context> context) {
		prefMensajes = context.get().getSharedPreferences(SHP_MENSAJES, Context.MODE_PRIVATE);
	}

	/**
	 * Gson decodes the stored text into a LinkedList; when nothing is stored a new empty list
	 * starts the array.
	 */
	public MensajesSP addMensaje(Mensaje mensaje) {
		Gson gson = new Gson();

		List<Mensaje> lstMensajes;

		Type listType = new TypeToken<LinkedList<Mensaje>>() {
		}.getType();

		if (getMensajes() != null) {
			lstMensajes = gson.fromJson(getMensajes(), listType);
		} else {
			lstMensajes = new LinkedList<>();
		}
		lstMensajes.add(mensaje);
		String mensajes = gson.toJson(lstMensajes);
		Log.d(TAG, "Mensajes guardados: " + mensajes);

		// The put in the same edit leaves the new list stored; apply updates memory at once and
		// writes to disk in the background.
		prefMensajes.edit().remove(KEY_MENSAJES).putString(KEY_MENSAJES, mensajes).apply();
		return this;
	}

	public String getMensajes() {
		return prefMensajes.getString(KEY_MENSAJES, null);
	}

	/**
	 * Clears the whole file; cleanRecibidos removes just the message key.
	 */
	public void cleanAll() {
		prefMensajes.edit().clear().apply();
	}

	public void cleanRecibidos() {
		prefMensajes.edit().remove(KEY_MENSAJES).apply();
	}


}
