/*
 * Turns cloud reply bodies into a user-facing error text or a numeric code, tolerating null,
 * malformed or non-object bodies. Texts come from string resources through the context held by
 * Configuration, with English fallbacks when no context is set or the lookup fails.
 */
package com.talvefen.sdk.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvefen.sdk.R;
import com.talvefen.sdk.config.Configuration;

/** Reads the cloud's error replies {"code": int, "msg": text}. */
public class JsonUtil {

    /** The reply's msg; a generic text when the body is null (no network) or not an error reply. */
    public static String parseErrorMsg(String body) {
        if (body == null) {
            return text(R.string.sdk_error_network, "Network error");
        }
        JSONObject reply = parse(body);
        if (reply != null) {
            // Code 10401 wins over any msg the reply carries; a missing code reads as 0 here.
            if (reply.getIntValue("code") == 10401) {
                return text(R.string.sdk_error_login_expired, "Login expired, please log in again");
            }
            String msg = reply.getString("msg");
            if (msg != null && msg.length() > 0) {
                return msg;
            }
        }
        return text(R.string.sdk_error_unknown, "Unknown error");
    }

    /** The reply's code, or -1. */
    public static int getResultCode(String body) {
        JSONObject reply = parse(body);
        // Requiring a Number keeps a missing code at -1 instead of the 0 getIntValue would give.
        if (reply == null || !(reply.get("code") instanceof Number)) {
            return -1;
        }
        return reply.getIntValue("code");
    }

    private static JSONObject parse(String body) {
        if (body == null) {
            return null;
        }
        try {
            Object parsed = JSON.parse(body);
            // Arrays and plain values parse without error but give null, just like malformed text.
            return parsed instanceof JSONObject ? (JSONObject) parsed : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String text(int resId, String fallback) {
        Context context = Configuration.getContext();
        if (context == null) {
            return fallback;
        }
        try {
            return context.getString(resId);
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
