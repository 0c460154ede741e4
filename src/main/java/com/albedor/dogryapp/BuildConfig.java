/**
 * Written by hand in the form of the build's generated BuildConfig (this build generates none).
 */
package com.albedor.dogryapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.albedor.dogryapp";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "0.13.1";
  // Client name; PolicyWebViewFragment adds the language to a policy URL only for "albedor".
  public static final String CLIENT = "albedor";
}
