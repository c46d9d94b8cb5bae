package com.talvefen.Microwell.control;

import android.content.Context;

import com.talvefen.sdk.api.v2.agent.DeviceAgent;
import com.talvefen.sdk.volley.FetchDataCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends device commands through the cloud (DeviceAgent.controlDevice) and tells every registered callback the
 * outcome on the main thread. The reply is a push-format message (protocol 2) with the device's new status.
 */
public class ChicoController {
    /** The reply is a push-format message that HardwareCmd.parse reads. */
    public static final int PROTOCOL_PUSH = 2;

    private static ChicoController sController;

    private final Context mContext;
    private final List<ControllerCallback> mCallbacks = new CopyOnWriteArrayList<ControllerCallback>();

    private ChicoController(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ChicoController getController(Context context) {
        if (sController == null) {
            sController = new ChicoController(context);
        }
        return sController;
    }

    public void registerAPIListener(ControllerCallback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void unRegisterAPIListener(ControllerCallback callback) {
        mCallbacks.remove(callback);
    }

    /** Callable from any thread; value "-1" with option 0 asks for the full status. */
    public void sendCommand(final int optionCode, String deviceId, String value) {
        DeviceAgent agent = new DeviceAgent(mContext);
        agent.registerAPIListener(new FetchDataCallback() {
            @Override
            public void OnFetchDataSuccess(int api, int httpCode, String body) {
                for (ControllerCallback callback : mCallbacks) {
                    callback.OnControlSuccess(optionCode, PROTOCOL_PUSH, body);
                }
            }

            @Override
            public void OnFetchDataFailed(int api, Throwable error, String body) {
                for (ControllerCallback callback : mCallbacks) {
                    callback.OnControlFailed(optionCode, PROTOCOL_PUSH, body);
                }
            }
        });
        agent.controlDevice(deviceId, optionCode, value);
    }

    public interface ControllerCallback {
        void OnControlSuccess(int optionCode, int protocol, String response);

        void OnControlFailed(int optionCode, int protocol, String error);
    }
}
