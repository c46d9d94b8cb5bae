package com.talvefen.sdk.interfaces;

/** The steps of a device setup task, reported on the main thread. */
public interface ConfigDeviceCallback {

    /** The phone has joined the device's own Wi-Fi network (task type 1 only). */
    void onConnectAPSuccess();

    /** The device answers at its address. */
    void onPingDeviceSuccess();

    /** The TCP connection to the device is open. */
    void onTCPConnectSuccess();

    /** The device took the Wi-Fi settings; response is "&lt;deviceId&gt;,&lt;deviceType&gt;". */
    void onTCPConfigSuccess(String response);

    /** The setup failed: no device, or the device refused the Wi-Fi settings. */
    void onTCPConfigFail();

    /** The phone is switching back to the home network targetSSID (task type 1 only). */
    void onConnectWIFISSID(String targetSSID);
}
