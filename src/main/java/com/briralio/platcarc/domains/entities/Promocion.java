package com.briralio.platcarc.domains.entities;

/**
 * Promotion applied to a service (JSON: id, monto). A blank id means no promotion.
 */
public class Promocion {

    private String id;
    private double monto;

    public String getId() {
        return id;
    }

    public double getMonto() {
        return monto;
    }
}
