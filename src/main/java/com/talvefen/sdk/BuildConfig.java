package com.talvefen.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talvefen.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1";
    public static final String SDK_VERSION = "aca4b243469557d875e4658d8e4b6c38e019f12d";
    public static final String SDK_BUILD_HOST = "buildhost";
    public static final String SDK_BUILD_OS = "Mac OS X";
    public static final String SDK_BUILD_TIME = "2018-02-26 14:30:01";
}
