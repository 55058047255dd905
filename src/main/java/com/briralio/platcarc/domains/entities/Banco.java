package com.briralio.platcarc.domains.entities;

/**
 * Bank where the driver deposits a top-up (JSON: id, nombre, cuenta).
 */
public class Banco {

    private long id;
    private String nombre;
    private String cuenta;

    public long getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getCuenta() {
        return cuenta;
    }
}
