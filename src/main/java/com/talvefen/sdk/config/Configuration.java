/*
 * Keeps the library's settings in static fields shared by the whole process. Setters replace
 * values and getters read them back, with no checks and nothing saved to storage, so a value lasts
 * until it is set again or the process ends. RequestHelper reads the server URL, app key, secret
 * and token on every request. The device setup task reads the device host and port. The token set
 * here takes precedence over the stored account's token.
 */
package com.talvefen.sdk.config;

import android.content.Context;

/**
 * The library's settings: the app's context, key and secret, the login token, the company id, and the addresses of
 * the cloud (HTTP and push) and of a device being set up. Every address defaults to this machine.
 */
public class Configuration {
    private static Context sContext;
    private static String sAppKey;
    private static String sAppSecret;
    private static String sToken;
    /**
     * The defaults are company "1001" and loopback addresses: HTTP on 8990, push on 8991 and the
     * device on 8992. The app sets real values.
     */
    private static String sCompanyId = "1001";
    private static String sServerUrl = "http://127.0.0.1:8990";
    private static String sPushHost = "127.0.0.1";
    private static int sPushPort = 8991;
    private static String sDeviceHost = "127.0.0.1";
    private static int sDevicePort = 8992;

    public static void setContext(Context context) {
        // The application context is kept where available, so this static field does not hold an
        // Activity.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static void setAppKey(String appKey) {
        sAppKey = appKey;
    }

    public static String getAppKey() {
        return sAppKey;
    }

    public static void setAppSecret(String appSecret) {
        sAppSecret = appSecret;
    }

    public static String getAppSecret() {
        return sAppSecret;
    }

    public static void setToken(String token) {
        sToken = token;
    }

    public static String getToken() {
        return sToken;
    }

    public static String getCompanyId(Context context) {
        // The context argument is unused, so every context gets the same static value.
        return sCompanyId;
    }

    public static void setCompanyId(String companyId) {
        sCompanyId = companyId;
    }

    public static String getServerUrl() {
        return sServerUrl;
    }

    public static void setServerUrl(String serverUrl) {
        sServerUrl = serverUrl;
    }

    public static String getPushHost() {
        return sPushHost;
    }

    public static void setPushHost(String pushHost) {
        sPushHost = pushHost;
    }

    public static int getPushPort() {
        return sPushPort;
    }

    public static void setPushPort(int pushPort) {
        sPushPort = pushPort;
    }

    public static String getDeviceHost() {
        return sDeviceHost;
    }

    public static void setDeviceHost(String deviceHost) {
        sDeviceHost = deviceHost;
    }

    public static int getDevicePort() {
        return sDevicePort;
    }

    public static void setDevicePort(int devicePort) {
        sDevicePort = devicePort;
    }
}
