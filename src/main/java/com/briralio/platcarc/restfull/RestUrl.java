/*
 * Holds backend constants: one base URL, relative REST paths that callers pass per request
 * (SlidingTabsFragment passes WS_OBTENER_FORM_RECARGA to ConductorWS), and two aliases. Each path
 * begins and ends with a slash. Under standard URL resolution, the leading slash makes a path
 * start at the host root, replacing any path in the base.
 */
package com.briralio.platcarc.restfull;

public interface RestUrl {
    String URL_BACKEND = "http://backend.example";

    String WS_ACTIVAR_CODIGO = "/rest/conductor/activar_codigo/";
    String WS_CAMBIAR_DISPONIBILIDAD_CONDUCTOR = "/rest/conductor/disponibilidad/";
    String WS_OBTENER_SERVICIO_ASIGNADO = "/rest/conductor/servicio-asignado/";
    String WS_OBTENER_SERVICIOS_ATENDIDOS = "/rest/conductor/servicios-finalizados/";
    String WS_OBTENER_FORM_RECARGA = "/rest/recargas/panel-movil/";
    String WS_RECARGAR_CREDITO_CONDUCTOR = "/rest/conductor/recarga/";
    String WS_ACEPTAR_PEDIDO_TAXI = "/rest/conductor/servicio/aceptar/";
    String WS_INICIAR_SERVICIO_TAXI = "/rest/servicio/iniciar/";
    String WS_FINALIZAR_SERVICIO = "/rest/servicio/finalizar/";
    String WS_IGNORAR_SERVICIO = "/rest/conductor/ignora-servicio/";
    String WS_NOTIFICAR_LLEGADA_CONDUCTOR = "/rest/conductor/en-puerta/";
    String WS_ENVIAR_MENSAJE = "/rest/mensajes/enviar/a-callcenter/";
    String WS_RESERVAS_DISPONIBLES = "/rest/conductor/reservas/";
    String WS_OBTENER_DATOS_SERVIDOR = "/rest/conductor/empresa/";
    String WS_OBTENER_DATOS_INICIALES = "/rest/conductor/datos-iniciales/";

    /**
     * Both aliases equal URL_BACKEND, so sockets and REST calls share one host.
     */
    String URL_PLATCAR_SOCKETS = URL_BACKEND;
    String URL_PLATCAR_WS = URL_BACKEND;
}
