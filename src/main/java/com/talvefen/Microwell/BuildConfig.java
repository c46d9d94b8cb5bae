package com.talvefen.Microwell;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talvefen.Microwell";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Api_talvefen_com";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.1.2";
  public static final boolean API_DEBUG = false;
  public static final boolean LOG_DEBUG = false;
  public static final boolean LOG_WRITE = false;
  public static final boolean MQTT_SSL = false;
}
