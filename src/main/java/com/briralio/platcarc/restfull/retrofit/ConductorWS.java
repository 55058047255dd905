package com.briralio.platcarc.restfull.retrofit;

import com.briralio.platcarc.domains.entities.Servicio;
import com.google.gson.JsonObject;

import java.util.List;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Query;
import retrofit.http.Url;

/**
 * Todos los servicios rest de uso del conductor (en turno)
 */
public interface ConductorWS {
    /**
     * Obtener los datos del servicio asignado al conductor
     * @param url url relativa del servicio rest
     * @param auth header authorization
     * @return la llamada en retrofit
     */
    @GET
    Call<Servicio> getServicioAsignadoConductor(@Url String url, @Header("Authorization") String auth);

    /**
     * Obtener los servicios atendidos por el conductor en una fecha
     * @param url url relativa del servicio rest
     * @param auth header authorization
     * @param fecha la fecha consultada
     * @return la llamada en retrofit
     */
    @GET
    Call<List<Servicio>> getServiciosAtendidosConductor(@Url String url, @Header("Authorization") String auth, @Query("fecha") String fecha);


    /**
     * Activa al conductor enviando el codigo establecido en el mensaje de texto
     * @param url la url del servicio ws
     * @param data la data
     * @return response
     */
    @POST
    Call<JsonObject> activar(@Url String url, @Body JsonObject data);


    /**
     * Obtener la version
     * @param url la url del servicio ws
     * @param auth token del conductor
     * @return response
     */
    @GET
    Call<JsonObject> getVersion(@Url String url, @Header("Authorization") String auth);

    /**
     * Obtener el formulario para recargar el credito del conductor
     * @param url la ruta del servico rest
     * @param auth token del conductor
     * @return response
     */
    @GET
    Call<JsonObject> getFormRecargas(@Url String url, @Header("Authorization") String auth);

    /**
     * Recargar el credito del conductor
     * @param url la ruta del servico rest
     * @param auth token del conductor
     * @param data la data necesaria para registrar la recarga
     * @return response
     */
    @POST
    Call<JsonObject> recargarCredito(@Url String url, @Header("Authorization") String auth, @Body JsonObject data);


    /**
     * Cambiar la disponibilidad del conductor
     * @param url la ruta del servico rest
     * @param auth token del conductor
     * @param cambios con el valor disponible o ausente
     * @return response
     */
    @PUT
    Call<JsonObject> setCambiarCnxConductor(@Url String url, @Header("Authorization") String auth, @Body JsonObject cambios);


    /**
     * Desconectar al conductor
     * @param url la ruta del servico rest
     * @param auth token del conductor
     * @param data informacion que indique la desconexion
     * @return response
     */
    @PUT
    Call<JsonObject> setDesconectarConductor(@Url String url, @Header("Authorization") String auth, @Body JsonObject data);


    /**
     * Cuando el conductor acepte el pedido de taxi
     * @param url    la url del servicio ws
     * @param auth   el token del conductor
     * @param origen el origen del sevicio
     * @return response
     */
    @POST
    Call<JsonObject> aceptarPedidoTaxi(@Url String url, @Header("Authorization") String auth, @Body JsonObject origen);

    /**
     * Iniciar el servicio de taxi
     * @param url    la url del servicio ws
     * @param auth   el token del conductor
     * @param data datos necesarios
     * @return response
     */
    @PUT
    Call<JsonObject> iniciarServicio(@Url String url, @Header("Authorization") String auth, @Body JsonObject data);


    /**
     * Finalizar el servicio en curso
     * @param url    la url del servicio ws
     * @param auth   el token del conductor
     * @param data datos necesarios
     * @return response
     */
    @PUT
    Call<JsonObject> finalizarServicio(@Url String url, @Header("Authorization") String auth, @Body JsonObject data);


    /**
     * Cuando esta listo para el despacho y dar la conformidad de que ha llegado al lugar
     * @param url    la url del servicio ws
     * @param auth   el token del conductor
     * @return response
     */
    @PUT
    Call<JsonObject> notificaLlegadaPuerta(@Url String url, @Header("Authorization") String auth, @Body JsonObject data);


    /**
     * Ignorar el servicio ofrecido al conductor
     * @param url    la url del servicio ws
     * @param auth   el token del conductor
     * @return response
     */
    @PUT
    Call<JsonObject> ignorarServicio(@Url String url, @Header("Authorization") String auth, @Body JsonObject data);


    /**
     * Enviar mensaje de texto del conductor al call center
     * @param url    la url del servicio ws
     * @param auth   el token del conductor
     * @param data   mensaje del conductor
     * @return response
     */
    @POST
    Call<JsonObject> enviarMensaje(@Url String url, @Header("Authorization") String auth, @Body JsonObject data);




}
