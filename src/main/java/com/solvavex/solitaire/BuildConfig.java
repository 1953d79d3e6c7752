package com.solvavex.solitaire;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solvavex.solitaire3";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "s3googleplay";
  public static final String target = "s3";
  public static final String APP_STORE = "GooglePlay";
  public static final int VERSION_CODE = 142;
  public static final String VERSION_NAME = "02.03.92.00";
}
