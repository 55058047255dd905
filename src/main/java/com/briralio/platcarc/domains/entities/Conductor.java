/*
 * Defines the status codes for a driver's connection and availability, and maps an availability
 * code to a display label.
 */
package com.briralio.platcarc.domains.entities;

public class Conductor {

	/**
	 * One-letter connection flags, separate from the two-letter availability codes below.
	 */
	public static final String DESCONECTADO = "D";
	public static final String CONECTADO = "C";

	public final static String EST_CONDUCTOR_SIN_SALDO = "SS";

	public final static String EST_CONDUCTOR_DISPONIBLE = "DI";
	public final static String EST_CONDUCTOR_NOTIFICADO = "NO";
	public final static String EST_CONDUCTOR_ESPERA = "ES";
	public final static String EST_CONDUCTOR_ASIGNADO = "AS";
	public final static String EST_CONDUCTOR_EN_SERVICIO = "SE";
	public final static String EST_CONDUCTOR_EN_CALLE = "CL";


	/**
	 * Only five codes get a label; NOTIFICADO, EN_CALLE and any unknown code return an empty
	 * string, and a null code throws NullPointerException from the switch.
	 */
	public static String getDescripcionEstado(String ind) {
		String estado = "";
		switch (ind) {
			case EST_CONDUCTOR_DISPONIBLE:
				estado = "Disponible";
				break;
			case EST_CONDUCTOR_EN_SERVICIO:
				estado = "En servicio";
				break;
			case EST_CONDUCTOR_SIN_SALDO:
				estado = "Sin saldo";
				break;
			case EST_CONDUCTOR_ESPERA:
				estado = "En espera";
				break;
			case EST_CONDUCTOR_ASIGNADO:
				estado = "Asignado";
				break;
			default:
				break;
		}
		return estado;
	}


}
