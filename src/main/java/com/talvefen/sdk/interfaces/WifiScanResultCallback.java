package com.talvefen.sdk.interfaces;

import android.net.wifi.ScanResult;

import java.util.List;

/** The result of WifiScanAgent.startScan, reported on the main thread. */
public interface WifiScanResultCallback {

    /** all: every network found; filtered: those whose SSID starts with one of the given prefixes. */
    void onSuccess(List<ScanResult> all, List<ScanResult> filtered);

    /** errorCode 1: Wi-Fi is off. */
    void onFail(int errorCode);
}
