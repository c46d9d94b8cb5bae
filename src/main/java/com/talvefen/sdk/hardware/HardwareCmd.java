/*
 * Holds one device message and converts it to and from a three-field JSON object using fastjson.
 * parse accepts only a JSON object whose device_id and data are strings and whose option_code is
 * an Integer; any other input gives null. toJson writes the three fields back in the order
 * device_id, option_code, data.
 */
package com.talvefen.sdk.hardware;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * One message from or about a device: {"device_id":"<id>","option_code":<int>,"data":"<string>"}, as the push
 * channel and the control replies carry it.
 */
public class HardwareCmd implements Serializable {
    private static final long serialVersionUID = 1L;

    public int optionCode;
    public String deviceId;
    public String data;

    /** The message's fields, or null when msg is anything else. */
    public static HardwareCmd parse(String msg) {
        if (msg == null) {
            return null;
        }
        Object parsed;
        try {
            // Malformed text makes fastjson throw a runtime exception, which is turned into null
            // here and does not reach the caller.
            parsed = JSON.parse(msg);
        } catch (RuntimeException e) {
            return null;
        }
        if (!(parsed instanceof JSONObject)) {
            return null;
        }
        JSONObject json = (JSONObject) parsed;
        Object deviceId = json.get("device_id");
        Object optionCode = json.get("option_code");
        Object data = json.get("data");
        // The type checks are strict: an option_code of 5 passes, but a quoted "5" or 5.0 makes
        // the whole message null.
        if (!(deviceId instanceof String) || !(optionCode instanceof Integer) || !(data instanceof String)) {
            return null;
        }
        HardwareCmd cmd = new HardwareCmd();
        cmd.deviceId = (String) deviceId;
        cmd.optionCode = (Integer) optionCode;
        cmd.data = (String) data;
        return cmd;
    }

    public String toJson() {
        // The true argument makes the object keep insertion order, so the keys always come out in
        // the same order.
        return new JSONObject(true).fluentPut("device_id", deviceId).fluentPut("option_code", optionCode)
                .fluentPut("data", data).toJSONString();
    }

    @Override
    public String toString() {
        return "HardwareCmd{deviceId=" + deviceId + ", optionCode=" + optionCode + ", data=" + data + "}";
    }
}
