/*
 * Stand-in for Google Play services, which cannot run here (no Play services app on the device,
 * gcm is not served). Only the result code the app reads: SUCCESS.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
