/*
 * Runs one Wi-Fi scan at a time through a single shared instance and gives the outcome to the
 * stored callback. startScan saves the prefixes and callback and fails at once when Wi-Fi is off.
 * Otherwise it registers a receiver for the scan-results broadcast and asks the manager to scan.
 * report runs either from that broadcast or straight away when the scan request is refused. It
 * unregisters the receiver, takes and clears the callback, and splits the manager's current
 * results by SSID prefix.
 */
package com.talvefen.sdk.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.talvefen.sdk.interfaces.WifiScanResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for Wi-Fi networks and reports them, all and those whose SSID starts with one of the given prefixes.
 * Results arrive on the main thread when the scan finishes, or at once (the last known results) when no scan could
 * be started.
 */
public class WifiScanAgent {

    private static final int ERROR_WIFI_DISABLED = 1;

    /**
     * Created lazily by getInstance and kept for the life of the process; it holds only the
     * application context where one exists.
     */
    private static WifiScanAgent sInstance;

    private final Context mContext;
    private final WifiManager mWifiManager;
    private String[] mSSIDPrefixes;
    private WifiScanResultCallback mCallback;
    /**
     * Tracks registration so that unregister calls unregisterReceiver only for a registered
     * receiver, since unregistering twice throws IllegalArgumentException.
     */
    private boolean mReceiverRegistered;

    private final BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            report();
        }
    };

    private WifiScanAgent(Context context) {
        // Falls back to the given context when it has no application context.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Synchronized so two first callers cannot create two instances; the context passed on later
     * calls is ignored.
     */
    public static synchronized WifiScanAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WifiScanAgent(context);
        }
        return sInstance;
    }

    public WifiManager getWifiManager() {
        return mWifiManager;
    }

    /** Starts a scan; callback replaces the one of a scan still running. Call from the main thread. */
    public void startScan(String[] ssidPrefixes, WifiScanResultCallback callback) {
        mSSIDPrefixes = ssidPrefixes;
        mCallback = callback;
        if (!mWifiManager.isWifiEnabled()) {
            unregister();
            // Cleared before onFail so that a broadcast from an earlier scan cannot also report to
            // this callback.
            mCallback = null;
            callback.onFail(ERROR_WIFI_DISABLED);
            return;
        }
        // A second startScan while a scan runs keeps the one registration; its callback replaces
        // the earlier one, which then gets nothing.
        if (!mReceiverRegistered) {
            mContext.registerReceiver(mScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            mReceiverRegistered = true;
        }
        // When the platform refuses to scan, the last known results are reported at once instead
        // of waiting for a broadcast that may never come.
        if (!mWifiManager.startScan()) {
            report();
        }
    }

    private void report() {
        unregister();
        // Taking and clearing the callback first turns a late or repeated broadcast into a no-op.
        WifiScanResultCallback callback = mCallback;
        mCallback = null;
        if (callback == null) {
            return;
        }
        List<ScanResult> all = mWifiManager.getScanResults();
        // Missing results are treated as none, so onSuccess then gets two empty lists.
        if (all == null) {
            all = new ArrayList<ScanResult>();
        }
        List<ScanResult> filtered = new ArrayList<ScanResult>();
        for (ScanResult result : all) {
            if (matches(result.SSID)) {
                filtered.add(result);
            }
        }
        callback.onSuccess(all, filtered);
    }

    private boolean matches(String ssid) {
        // A null SSID or no prefixes puts nothing in filtered. With prefixes {"TV_", "TL"},
        // "TV_12" matches but "tv_12" does not, since startsWith is case-sensitive.
        if (ssid == null || mSSIDPrefixes == null) {
            return false;
        }
        for (String prefix : mSSIDPrefixes) {
            if (prefix != null && ssid.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private void unregister() {
        if (mReceiverRegistered) {
            mContext.unregisterReceiver(mScanReceiver);
            mReceiverRegistered = false;
        }
    }
}
