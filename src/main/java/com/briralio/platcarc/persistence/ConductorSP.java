/*
 * Stores the driver's profile, balance, recharge data, security token and availability code in the
 * private SharedPreferences file named Driver. Each setter writes one key with a synchronous
 * commit and returns this so calls can be chained, and each getter reads that key back, mostly as
 * null when it was never written. The Activity and injected constructors open the same file, so
 * every instance sees the same data, and cleanAll wipes it all.
 */
package com.briralio.platcarc.persistence;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Provider;

public class ConductorSP {

	private static final String TAG = ConductorSP.class.getSimpleName();

	private static final String SHP_CONDUCTOR = "Driver";

	public static final int KEY_FIRST_USE = -1;
	private static final String KEY_ID = "id";
	private static final String KEY_COD = "cod";
	private static final String KEY_NOMBRE = "nombre";
	private static final String KEY_APELLIDO = "apellido";
	private static final String KEY_DEVICE_ID = "device_id";
	private static final String KEY_TELEFONO = "telefono";
	private static final String KEY_CORREO = "correo";
	private static final String KEY_FOTO = "foto";
	private static final String KEY_EMPRESA_ID = "empresa_id";
	private static final String KEY_SEDE_ID = "sede_id";
	private static final String KEY_MONEDA = "moneda";
	private static final String KEY_SALDO = "saldo_conductor";
	private static final String KEY_BANCO = "banco_recarga";
	private static final String KEY_BANCO_MONTOS = "banco_recarga_montos";
	private static final String KEY_TOKEN = "token_seguridad";
	private static final String KEY_ESTADO_DISPONIBILIDAD = "estado_disponibilidad";

	/**
	 * Opened once in the constructor; all reads and writes go through this handle.
	 */
	private SharedPreferences prefConductor;

	public ConductorSP(Activity activity) {
		prefConductor = activity.getSharedPreferences(SHP_CONDUCTOR, Context.MODE_PRIVATE);
	}

	@Inject
	ConductorSP(Provider<Context> context) {
		prefConductor = context.get().getSharedPreferences(SHP_CONDUCTOR, Context.MODE_PRIVATE);
	}

	/**
	 * commit blocks until the value is written to disk, so each chained setter performs its own
	 * write.
	 */
	public ConductorSP setId(String id) {
		prefConductor.edit().putString(KEY_ID, id).commit();
		return this;
	}

	/**
	 * null when the key was never written or was removed.
	 */
	public String getId() {
		return prefConductor.getString(KEY_ID, null);
	}

	public ConductorSP setTelefono(String telefono) {
		prefConductor.edit().putString(KEY_TELEFONO, telefono).commit();
		return this;
	}

	public String getTelefono() {
		return prefConductor.getString(KEY_TELEFONO, null);
	}

	public ConductorSP setCod(String id) {
		prefConductor.edit().putString(KEY_COD, id).commit();
		return this;
	}

	public String getCod() {
		return prefConductor.getString(KEY_COD, null);
	}

	public String getDeviceId() {
		return prefConductor.getString(KEY_DEVICE_ID, null);
	}

	public String getSedeId() {
		return prefConductor.getString(KEY_SEDE_ID, null);
	}

	/**
	 * Keeps only the first word of each stored part: nombre "A B" and apellido "C D" give "A C".
	 * With nothing stored both parts are empty and the result is a single space.
	 */
	public String getFullName() {
		String unNombre = prefConductor.getString(KEY_NOMBRE, "").split(" ")[0];
		String unApellido = prefConductor.getString(KEY_APELLIDO, "").split(" ")[0];
		return unNombre + " " + unApellido;
	}

	/**
	 * Unlike most getters, defaults to an empty string rather than null.
	 */
	public String getMoneda() {
		return prefConductor.getString(KEY_MONEDA, "");
	}

	public String getEmpresaId() {
		return prefConductor.getString(KEY_EMPRESA_ID, null);
	}

	public String getEmail() {
		return prefConductor.getString(KEY_CORREO, null);
	}

	public String getFoto() {
		return prefConductor.getString(KEY_FOTO, null);
	}

	public String getSaldo() {
		return prefConductor.getString(KEY_SALDO, null);
	}

	public ConductorSP setDeviceId(String id) {
		prefConductor.edit().putString(KEY_DEVICE_ID, id).commit();
		return this;
	}

	public ConductorSP setNombre(String nombre) {
		prefConductor.edit().putString(KEY_NOMBRE, nombre).commit();
		return this;
	}

	public ConductorSP setApellido(String apellido) {
		prefConductor.edit().putString(KEY_APELLIDO, apellido).commit();
		return this;
	}

	public ConductorSP setCorreo(String correo) {
		prefConductor.edit().putString(KEY_CORREO, correo).commit();
		return this;
	}

	public ConductorSP setFoto(String foto) {
		prefConductor.edit().putString(KEY_FOTO, foto).commit();
		return this;
	}

	public ConductorSP setEmpresaId(String empresaId) {
		prefConductor.edit().putString(KEY_EMPRESA_ID, empresaId).commit();
		return this;
	}

	public ConductorSP setSedeId(String sedeId) {
		prefConductor.edit().putString(KEY_SEDE_ID, sedeId).commit();
		return this;
	}

	public ConductorSP setMoneda(String moneda) {
		prefConductor.edit().putString(KEY_MONEDA, moneda).commit();
		return this;
	}

	public ConductorSP setSaldo(String saldo) {
		prefConductor.edit().putString(KEY_SALDO, saldo).commit();
		return this;
	}

	/**
	 * Stores the JSON text as given; no parsing happens here.
	 */
	public ConductorSP setBancosRecarga(String bancosJson) {
		prefConductor.edit().putString(KEY_BANCO, bancosJson).commit();
		return this;
	}

	public ConductorSP setMontosRecarga(String montosJson) {
		prefConductor.edit().putString(KEY_BANCO_MONTOS, montosJson).commit();
		return this;
	}

	public ConductorSP setToken(String tokenSeguridad) {
		prefConductor.edit().putString(KEY_TOKEN, tokenSeguridad).commit();
		return this;
	}

	/**
	 * Takes the raw key name, so only callers that know the stored key strings can remove a value.
	 */
	public ConductorSP removeItem(String cabecera) {
		prefConductor.edit().remove(cabecera).commit();
		return this;
	}

	/**
	 * Prefixes the stored token for an authorization header; with no token stored the result is
	 * the text "Bearer null", not null.
	 */
	public String getToken() {
		return "Bearer " + prefConductor.getString(KEY_TOKEN, null);
	}

	/**
	 * Same stored token without the prefix.
	 */
	public String getTokenSocket() {
		return prefConductor.getString(KEY_TOKEN, null);
	}

	public String getBancosRecarga() {
		return prefConductor.getString(KEY_BANCO, null);
	}

	public String getMontosRecarga() {
		return prefConductor.getString(KEY_BANCO_MONTOS, null);
	}

	/**
	 * Logs the previous and new values before the write, which shows each transition in the debug
	 * log.
	 */
	public ConductorSP setEstadoDisponibilidad(String e) {
		Log.d(TAG, "Est. actual -> " + prefConductor.getString(KEY_ESTADO_DISPONIBILIDAD, null));
		Log.d(TAG, "setEstadoDisponibilidad -> " + e);
		prefConductor.edit().putString(KEY_ESTADO_DISPONIBILIDAD, e).commit();
		return this;
	}

	public String getEstadoDisponibilidad() {
		return prefConductor.getString(KEY_ESTADO_DISPONIBILIDAD, null);
	}

	/**
	 * Removes every key, token and identifiers included.
	 */
	public void cleanAll() {
		prefConductor.edit().clear().commit();
	}


	/**
	 * getAll reads every stored pair, so the output includes the token.
	 */
	@Override
	public String toString() {
		return "ConductorSP{" +
				"prefConductor=" + prefConductor.getAll().toString() +
				'}';
	}
}
