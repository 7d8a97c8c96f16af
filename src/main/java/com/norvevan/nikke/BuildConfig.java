package com.norvevan.nikke;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.gamamobi.nikke";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gamamobi";
  public static final int VERSION_CODE = 1230811;
  public static final String VERSION_NAME = "123.8.11";
}
