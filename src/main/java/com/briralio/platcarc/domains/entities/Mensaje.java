/*
 * Holds one chat message: its text, sender id, a one-letter type code and its time.
 */
package com.briralio.platcarc.domains.entities;

import java.util.Date;

/**
 * A message between the driver and the call centre, kept as JSON in MensajesSP.
 */
public class Mensaje {

    /**
     * The two codes declared for the type field, one for received and one for sent messages.
     */
    public static final String MENSAJE_RECIBIDO = "R";
    public static final String MENSAJE_ENVIADO = "E";

    private String mensaje;
    private String idRemitente;
    private String tipo;
    private Date fechaMensaje;

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public void setIdRemitente(String idRemitente) {
        this.idRemitente = idRemitente;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public Date getFechaMensaje() {
        return fechaMensaje;
    }

    public void setFechaMensaje(Date fechaMensaje) {
        this.fechaMensaje = fechaMensaje;
    }
}
