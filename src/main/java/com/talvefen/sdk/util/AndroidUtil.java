/*
 * Stateless static helpers over platform services: the current process name, starting and stopping
 * the push service through intents, the app version, a text of build constants, the default
 * language, the Wi-Fi SSID, hiding the keyboard and formatting a time. Each call asks the platform
 * afresh.
 */
package com.talvefen.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.talvefen.sdk.service.PushService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Small helpers around the platform: processes, the push service, version, language, Wi-Fi, keyboard, time. */
public class AndroidUtil {

    /** The name of the process this code runs in, or null. */
    public static String getCurProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null; that case, like a missing service, ends in null.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Matched by pid, so each process of a multi-process app finds its own name.
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    public static void startPushService(Context context) {
        context.startService(new Intent(context, PushService.class));
    }

    public static void stopPushService(Context context) {
        context.stopService(new Intent(context, PushService.class));
    }

    /** Has the push service check its connection every 30 s while the main screen lives. */
    public static void startForgroundHeartbeatService(Context context) {
        // The action on the intent lets the service tell this start apart from a plain
        // startPushService.
        context.startService(new Intent(context, PushService.class).setAction(PushService.ACTION_HEARTBEAT_START));
    }

    public static void stopForgroundHeartbeatService(Context context) {
        PushService.stopHeartbeat();
    }

    /** The app's versionName. */
    public static String getVersion(Context context) {
        try {
            // Flag 0 asks for no extra package details; versionName itself may be null when the
            // manifest sets none.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** A suffix for the version text: empty. */
    public static String getBugInfo() {
        return "";
    }

    public static String getSDKBuildInfo() {
        // Four build constants after an "SDK " prefix, one per line.
        return "SDK " + com.talvefen.sdk.BuildConfig.SDK_VERSION
                + "\n" + com.talvefen.sdk.BuildConfig.SDK_BUILD_HOST
                + "\n" + com.talvefen.sdk.BuildConfig.SDK_BUILD_OS
                + "\n" + com.talvefen.sdk.BuildConfig.SDK_BUILD_TIME;
    }

    /** The device's language code, e.g. "zh" or "en". */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** The SSID of the current Wi-Fi without quotes, or "". */
    public static String getWifiName(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // The platform reports "<unknown ssid>" when no SSID is available, for example without a
        // Wi-Fi connection.
        if (ssid == null || "<unknown ssid>".equals(ssid)) {
            return "";
        }
        // The platform wraps SSIDs that decode as UTF-8 in double quotes, so "\"Home\"" becomes
        // Home; the length check stops a lone quote, which both starts and ends with '"', from
        // giving substring(1, 0).
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String getTimeString(long millis, String pattern) {
        // A new formatter each call, since SimpleDateFormat holds state and is not thread-safe; it
        // formats in the default time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
