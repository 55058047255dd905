/*
 * String codes used as Intent actions; NetworkReceiver puts the two internet codes on the intents
 * it sends to TaximetroZonalService through startService.
 */
package com.briralio.platcarc.components;

public interface Intents {
    public final static String START_FOREGROUND_SERVICE = "1";
    public final static String STOP_FOREGROUND_SERVICE = "2";

    public final static String INTERNET_CONNECTION = "3";
    public final static String INTERNET_NO_CONNECTION = "4";

    public final static String CONDUCTOR_CONECTADO = "5";
    public final static String CONDUCTOR_DESCONECTADO= "6";
}
