package com.briralio.platcarc.util;

public interface Static {
    /**
     * Nombre de directorio donde se almacenaran los datos de la app conductor
     */
    String DIRECTORIO_PLATCAR= "platcar_conductor";

    /**
     * Nombre de las acciones broadcast
     */
    String BROADCAST_POSITION= "com.briralio.broadcast.CurrentPosition";
    String BROADCAST_ESTADO= "com.briralio.broadcast.Estate";
    String BROADCAST_SUSPENSION= "com.briralio.broadcast.suspension";
    String BROADCAST_NOTIFICATION_SETUP = "com.briralio.broadcast.NotificationSetup";
    String BROADCAST_DESCONEXION = "com.briralio.broadcast.desconexion";
    String BROADCAST_CANCELACION_SERVICIO = "com.briralio.broadcast.serviciocancelado";
}
