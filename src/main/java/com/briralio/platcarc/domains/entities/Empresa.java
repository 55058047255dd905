/*
 * Gson fills the two server addresses from the JSON keys ip_rest and ip_socket; the class has
 * getters only, with no setters.
 */
package com.briralio.platcarc.domains.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Company servers: REST and socket addresses.
 */
public class Empresa {

    @SerializedName("ip_rest")
    private String ipRest;

    @SerializedName("ip_socket")
    private String ipSocket;

    public String getIpRest() {
        return ipRest;
    }

    public String getIpSocket() {
        return ipSocket;
    }
}
