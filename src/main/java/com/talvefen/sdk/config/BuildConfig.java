package com.talvefen.sdk.config;

/**
 * Switches of the library that the app sets at start: API_DEBUG logs each request and reply, LOG_DEBUG turns
 * LogUtil's output on.
 */
public class BuildConfig {
    public static boolean API_DEBUG = false;
    public static boolean LOG_DEBUG = false;
}
