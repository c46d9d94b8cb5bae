package com.talvefen.sdk.api.v2.base;

import com.talvefen.sdk.config.BuildConfig;

/** The library's log switch. */
public class LogDebuger {

    /** Whether LogUtil writes (BuildConfig.LOG_DEBUG). */
    public static boolean getLogSwitch() {
        return BuildConfig.LOG_DEBUG;
    }
}
