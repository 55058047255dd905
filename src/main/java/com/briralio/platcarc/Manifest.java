/*
 * Holds the app's cloud-to-device message permission name as a string constant.
 */
package com.briralio.platcarc;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.briralio.didi.testdriver.permission.C2D_MESSAGE";
  }
}
