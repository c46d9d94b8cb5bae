/*
 * Holds the app key and secret as constant strings, one pair for debug and one for release.
 */
package com.talvefen.Microwell.constans;

public class Constans {

    public static final String APP_KEY_DEBUG = "YOUR_APP_KEY_DEBUG";
    public static final String APP_SECRET_DEBUG = "YOUR_APP_SECRET_DEBUG";

    public static final String APP_KEY_RELEASE = "YOUR_APP_KEY_RELEASE";
    public static final String APP_SECRET_RELEASE = "YOUR_APP_SECRET_RELEASE";
}
