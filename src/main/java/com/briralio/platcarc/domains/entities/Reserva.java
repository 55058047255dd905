/*
 * Gson maps the snake_case JSON keys onto these fields; each instance is a zone's name with its
 * reservation and driver counts.
 */
package com.briralio.platcarc.domains.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Reservations and drivers waiting in one zone.
 */
public class Reserva {

    @SerializedName("nombre_zona")
    private String nombreZona;

    @SerializedName("num_reservas")
    private int numReservas;

    @SerializedName("num_conductores")
    private int numConductores;

    public String getNombreZona() {
        return nombreZona;
    }

    public int getNumReservas() {
        return numReservas;
    }

    public int getNumConductores() {
        return numConductores;
    }
}
