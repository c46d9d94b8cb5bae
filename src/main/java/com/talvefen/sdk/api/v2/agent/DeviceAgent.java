/*
 * Each method sends one numbered request through the inherited request, with parameters chained
 * onto params() under the keys that call needs.
 */
package com.talvefen.sdk.api.v2.agent;

import android.content.Context;

import com.talvefen.sdk.api.v2.base.BaseAgent;
import com.talvefen.sdk.api.v2.bean.Device;

/** The user's devices: list, bind, edit, remove, status, sharing and control (22xx, 2301). */
public class DeviceAgent extends BaseAgent {

    public DeviceAgent(Context context) {
        super(context);
    }

    public void getDeviceList() {
        request(2201, params());
    }

    /**
     * Sends id, type, title and product_id taken from the Device; editDevice at 2203 sends the
     * same fields except product_id.
     */
    public void addDevice(Device device) {
        request(2202, params().fluentPut("id", device.getId()).fluentPut("type", device.getType())
                .fluentPut("title", device.getTitle()).fluentPut("product_id", device.getProduct_id()));
    }

    public void editDevice(Device device) {
        request(2203, params().fluentPut("id", device.getId()).fluentPut("type", device.getType())
                .fluentPut("title", device.getTitle()));
    }

    public void removeDevice(String deviceId) {
        request(2204, params().fluentPut("device_id", deviceId));
    }

    public void getDeviceStatus(String deviceId) {
        request(2206, params().fluentPut("device_id", deviceId));
    }

    /**
     * All four values are sent as given, under device_id, account, email and area_code.
     */
    public void shareDevice(String deviceId, String account, String email, String areaCode) {
        request(2207, params().fluentPut("device_id", deviceId).fluentPut("account", account)
                .fluentPut("email", email).fluentPut("area_code", areaCode));
    }

    public void removeDeviceShare(String deviceId, String userId) {
        request(2209, params().fluentPut("device_id", deviceId).fluentPut("user_id", userId));
    }

    /**
     * Takes no arguments; the request carries only what params() provides.
     */
    public void getDeviceShareAll() {
        request(2210, params());
    }

    /** Sends a command; the reply body is the device's new status as a push message. */
    public void controlDevice(String deviceId, int optionCode, String value) {
        request(2301, params().fluentPut("device_id", deviceId).fluentPut("option_code", optionCode)
                .fluentPut("value", value));
    }
}
