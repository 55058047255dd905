package com.briralio.platcarc.domains.entities;

/**
 * Top-up amount offered to the driver (JSON: id, monto).
 */
public class Monto {

    private long id;
    private double monto;

    public long getId() {
        return id;
    }

    public double getMonto() {
        return monto;
    }
}
