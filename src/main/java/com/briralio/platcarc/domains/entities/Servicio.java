/*
 * Models one ride service as Gson maps it from JSON, with state and type codes and a label lookup
 * for the state code. Most fields carry SerializedName keys, and the unannotated ones are read and
 * written by Gson under their own field names. Instances sort by fecha then hora through
 * compareTo. Each field has a getter and all but tipo_tarifa have a setter, some under names that
 * differ from the field.
 */
package com.briralio.platcarc.domains.entities;

import com.google.gson.annotations.SerializedName;

import roboguice.inject.ContextSingleton;

/**
 * RoboGuice hands out one shared instance per Android Context when Servicio is injected; objects
 * built by Gson or with new are separate.
 */
@ContextSingleton
public class Servicio implements Comparable<Servicio> {

	/**
	 * State codes of a service as held in estado; "AS" and "ES" equal Conductor's ASIGNADO and
	 * ESPERA codes, while "CL" here means cancelado but means en calle in Conductor, so a code
	 * alone does not tell which entity it belongs to.
	 */
	public static final String EST_CREADO = "CR";
	public static final String EST_OFERTADO = "OF";
	public static final String EST_RESERVADO = "RE";
	public static final String EST_ASIGNADO = "AS";
	public static final String EST_EN_ESPERA = "ES";
	public static final String EST_EN_PROCESO = "PR";
	public static final String EST_FINALIZADO = "FI";
	public static final String EST_CANCELADO = "CL";
	public static final String EST_ELIMINADO = "EL";

	/**
	 * Values expected in tipo; the full constructor fills tipo from its type_payment argument.
	 */
	public static final String TIPO_PARTICULAR = "P";
	public static final String TIPO_CORPORATIVO = "C";

	/**
	 * Returns the lowercase Spanish label for a state code; an unknown code yields an empty string
	 * and a null code throws NullPointerException from the switch.
	 */
	public static String getDescripcionEstado(String ind) {
		String estado = "";
		switch (ind) {
			case EST_RESERVADO:
				estado = "reservado";
				break;
			case EST_CREADO:
				estado = "creado";
				break;
			case EST_OFERTADO:
				estado = "ofertado";
				break;
			case EST_ASIGNADO:
				estado = "asignado";
				break;
			case EST_EN_ESPERA:
				estado = "en espera";
				break;
			case EST_EN_PROCESO:
				estado = "en proceso";
				break;
			case EST_FINALIZADO:
				estado = "finalizado";
				break;
			case EST_CANCELADO:
				estado = "cancelado";
				break;
			case EST_ELIMINADO:
				estado = "eliminado";
				break;
			default:
				break;
		}
		return estado;
	}

	/**
	 * Orders services by comparing the raw fecha strings lexicographically, then the hora strings
	 * on the same fecha. The order is chronological only when the formats sort correctly as text.
	 * A null fecha on either side, or a null hora on the same fecha, throws NullPointerException.
	 */
	@Override
	public int compareTo(Servicio o) {
		// Example: hora "9:30" sorts after "10:05" because the character 9 is greater than 1, so
		// unpadded times break the order.
		int last = this.fecha.compareTo(o.fecha);
		return last == 0 ? this.hora.compareTo(o.hora) : last;
	}

	@SerializedName("id")
	private long id;

	@SerializedName("nombres")
	private String nombres;

	@SerializedName("hora")
	private String hora;

	@SerializedName("telefono")
	private String telefono;

	@SerializedName("origen")
	private String origen;

	/**
	 * Coordinates are kept as the strings from the JSON; callers must parse them before any
	 * numeric use.
	 */
	@SerializedName("punto_origen_latitud")
	private String oLatitude;

	@SerializedName("punto_origen_longitud")
	private String oLongitude;

	@SerializedName("destino")
	private String destino;

	@SerializedName("punto_destino_latitud")
	private String dLatitude;

	@SerializedName("punto_destino_longitud")
	private String dLongitude;

	@SerializedName("fecha")
	private String fecha;

	@SerializedName("tipo")
	private String tipo;

	/**
	 * Without SerializedName, Gson uses the field name tipo_tarifa as the JSON key.
	 */
	private String tipo_tarifa;

	@SerializedName("codigo")
	private String codigo;

	@SerializedName("estado")
	private String estado;

	/**
	 * The JSON key total fills precio, while precioFinal below is a separate value that Gson reads
	 * under the key precioFinal.
	 */
	@SerializedName("total")
	private double precio;

	private double precioFinal;

	/**
	 * Filled from the key conductorId or through its setter; the full constructor leaves it 0.
	 */
	private long conductorId;

	@SerializedName("nota")
	private String nota;

	/**
	 * These timing fields use their field names as JSON keys and are exposed through getters named
	 * differently, such as getHoraInicioServicio for tiempoInicio.
	 */
	private String tiempoInicio;
	private String time_finish;
	private String time_wait;
	private String mileage;
	private double extras;

	/**
	 * Stays null when the JSON has no promocion object.
	 */
	@SerializedName("promocion")
	private Promocion promocion;

	/**
	 * Leaves every field at its default (null, 0 or 0.0); Gson can use it to create instances
	 * before filling fields.
	 */
	public Servicio() {

	}

	/**
	 * The id is a Long unboxed into the long field, so a null id throws NullPointerException;
	 * estado, precioFinal, conductorId, nota, the timing fields, extras and promocion keep their
	 * defaults.
	 */
	public Servicio(Long id, String nombres, String origen, String hour, String telefono, String oLatitude, String oLongitude, String destini, String dLatitude, String dLongitude, String fecha, double precio, String type_payment,
			String codigo, String tipo_tarifa) {
		this.id = id;
		this.nombres = nombres;
		this.origen = origen;
		this.hora = hour;
		this.telefono = telefono;
		this.oLatitude = oLatitude;
		this.oLongitude = oLongitude;
		this.destino = destini;
		this.dLatitude = dLatitude;
		this.dLongitude = dLongitude;
		this.fecha = fecha;
		this.precio = precio;
		this.tipo = type_payment;
		this.codigo = codigo;
		this.tipo_tarifa = tipo_tarifa;
	}

	public String getNota() {
		return nota;
	}

	public void setNota(String nota) {
		this.nota = nota;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public double getPrecioFinal() {
		return precioFinal;
	}

	public void setPrecioFinal(double precioFinal) {
		this.precioFinal = precioFinal;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getNombres() {
		return nombres;
	}

	public void setNombres(String nombres) {
		this.nombres = nombres;
	}

	/**
	 * Works on the same origen field as getOrigen and setOrigen further down.
	 */
	public String getOrigin() {
		return origen;
	}

	public void setOrigin(String origen) {
		this.origen = origen;
	}

	public String getHora() {
		return hora;
	}

	public void setHora(String hora) {
		this.hora = hora;
	}

	public String getTelefono() {
		return telefono;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public String getOLatitude() {
		return oLatitude;
	}

	public void setOLatitude(String oLatitude) {
		this.oLatitude = oLatitude;
	}

	public String getOLongitude() {
		return oLongitude;
	}

	public void setOLongitude(String oLongitude) {
		this.oLongitude = oLongitude;
	}

	public String getDestino() {
		return destino;
	}

	public void setDestino(String destino) {
		this.destino = destino;
	}

	public String getDLatitude() {
		return dLatitude;
	}

	public void setDLatitude(String dLatitude) {
		this.dLatitude = dLatitude;
	}

	public String getDLongitude() {
		return dLongitude;
	}

	public void setDLongitude(String dLongitude) {
		this.dLongitude = dLongitude;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	/**
	 * tipo_tarifa can be set only by the full constructor or by Gson.
	 */
	public String getTipoTarifa() {
		return tipo_tarifa;
	}

	public String getOrigen() {
		return origen;
	}

	public void setOrigen(String origen) {
		this.origen = origen;
	}

	public double getPrecio() {
		return precio;
	}

	public void setPrecio(double precio) {
		this.precio = precio;
	}

	/**
	 * Reads the tiempoInicio field; the setter takes the value under the parameter name
	 * time_start.
	 */
	public String getHoraInicioServicio() {
		return tiempoInicio;
	}

	public void setHoraInicioServicio(String time_start) {
		this.tiempoInicio = time_start;
	}

	public String getHoraFinServicio() {
		return time_finish;
	}

	public void setTime_finish(String time_finish) {
		this.time_finish = time_finish;
	}

	public String getTiempoEspera() {
		return time_wait;
	}

	public void setTime_wait(String time_wait) {
		this.time_wait = time_wait;
	}

	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public long getConductorId() {
		return conductorId;
	}

	public void setConductorId(long conductorId) {
		this.conductorId = conductorId;
	}

	public double getExtras() {
		return extras;
	}

	public void setExtras(double extras) {
		this.extras = extras;
	}

	public Promocion getPromocion() {
		return promocion;
	}

	public void setPromocion(Promocion promocion) {
		this.promocion = promocion;
	}

	/**
	 * Prints every field, with promocion shown through its own toString.
	 */
	@Override
	public String toString() {
		return "Servicio{" +
				"id=" + id +
				", nombres='" + nombres + '\'' +
				", hora='" + hora + '\'' +
				", telefono='" + telefono + '\'' +
				", origen='" + origen + '\'' +
				", oLatitude='" + oLatitude + '\'' +
				", oLongitude='" + oLongitude + '\'' +
				", destino='" + destino + '\'' +
				", dLatitude='" + dLatitude + '\'' +
				", dLongitude='" + dLongitude + '\'' +
				", fecha='" + fecha + '\'' +
				", tipo='" + tipo + '\'' +
				", tipo_tarifa='" + tipo_tarifa + '\'' +
				", codigo='" + codigo + '\'' +
				", estado='" + estado + '\'' +
				", precio=" + precio +
				", precioFinal=" + precioFinal +
				", conductorId=" + conductorId +
				", tiempoInicio='" + tiempoInicio + '\'' +
				", time_finish='" + time_finish + '\'' +
				", time_wait='" + time_wait + '\'' +
				", mileage='" + mileage + '\'' +
				", nota='" + nota + '\'' +
				", extras=" + extras +
				", promocion=" + promocion +
				'}';
	}
}
