package com.talvefen.sdk.connect;

import android.content.Context;

import com.talvefen.sdk.device.TalvefenConnectDevice;
import com.talvefen.sdk.interfaces.ConfigDeviceCallback;

/** Makes device setup tasks. */
public class ConfigDeviceTaskFactory {

    /**
     * taskType 1: the phone joins the device's own Wi-Fi network, hands over the home network, then goes back home;
     * taskType 2: the phone stays on the home network. Call from the main thread.
     */
    public static TalvefenConfigDeviceTask getTask(Context context, int taskType, TalvefenConnectDevice device,
            ConfigDeviceCallback callback) {
        return new TalvefenConfigDeviceTask(context, taskType, device, callback);
    }
}
