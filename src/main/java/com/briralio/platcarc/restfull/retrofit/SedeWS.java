package com.briralio.platcarc.restfull.retrofit;

import com.briralio.platcarc.domains.entities.Empresa;
import com.briralio.platcarc.domains.entities.Reserva;

import java.util.List;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Query;
import retrofit.http.Url;

/**
 * para funciones de acceso a la web de la sede del PlatCar
 */
public interface SedeWS {

    /**
     * Lista de servicios de reservas
     * @param url url relativa del servicio rest
     * @return la llamada en retrofit para obtener una lista de Reserva
     */
    @GET
    Call<List<Reserva>> getServiciosReservas(@Url String url, @Header("Authorization") String auth);


    /**
     * Obtener los datos de la empresa del PlatCar
     * @return response de la lista de datos de la empresa
     */
    @GET
    Call<Empresa> getDatosEmpresa(@Url String url, @Query("codigo") String codigo);

}
