/*
 * Wraps the account calls of the cloud API. Each public method packs its arguments into an ordered
 * JSONObject and posts it under a numeric api id through the shared RequestHelper. Most calls go
 * through BaseAgent.request, so their replies reach the listeners registered on this agent rather
 * than a callback. login and uploadAvatar pass their own listener instead, and they answer only
 * their own callback on the main thread.
 */
package com.talvefen.sdk.api.v2.agent;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvefen.sdk.api.v2.base.BaseAgent;
import com.talvefen.sdk.api.v2.network.RequestHelper;
import com.talvefen.sdk.interfaces.LoginCallback;
import com.talvefen.sdk.interfaces.UploadImageCallback;
import com.talvefen.sdk.util.JsonUtil;

import java.io.File;

/** The user's account: login, registration, password, profile, avatar and verify codes (21xx, 2701). */
public class UserAgent extends BaseAgent {

    public UserAgent(Context context) {
        super(context);
    }

    /** Login with a phone number and its area code, e.g. "+86". */
    public void login(String phone, String areaCode, String password, LoginCallback callback) {
        // The phone number travels as "account" with an extra "area_code", so both login forms end
        // in the same 2101 request and differ only by that field.
        login(params().fluentPut("account", phone).fluentPut("area_code", areaCode).fluentPut("password", password),
                callback);
    }

    /** Login with an email (or another account name without area code). */
    public void login(String account, String password, LoginCallback callback) {
        login(params().fluentPut("account", account).fluentPut("password", password), callback);
    }

    /**
     * Success depends only on the reply: it must be a parsed JSON object with a non-null "token".
     * A transport or HTTP error, a body that fails to parse and a reply without a token all go to
     * onFail with the raw body. That body may be null when no reply was received.
     */
    private void login(JSONObject params, final LoginCallback callback) {
        getRequestHelper().post(2101, params, new RequestHelper.ResponseListener() {
            @Override
            public void onResponse(int api, int httpCode, String body, Throwable error) {
                JSONObject reply = null;
                if (error == null) {
                    try {
                        reply = JSON.parseObject(body);
                    } catch (RuntimeException e) {
                        // fastjson reports malformed JSON with a RuntimeException. Catching it
                        // sends the reply to onFail instead of throwing on the main thread.
                        reply = null;
                    }
                }
                if (reply == null || reply.getString("token") == null) {
                    callback.onFail(body);
                } else {
                    // Only the token is checked, so open_id and digest reach onSuccess as null
                    // when the reply lacks them.
                    callback.onSuccess(reply.getString("open_id"), reply.getString("digest"), reply.getString("token"));
                }
            }
        });
    }

    public void registerEmail(String email, String password) {
        request(2102, params().fluentPut("email", email).fluentPut("password", password));
    }

    public void registerMobile(String password, String ticket, String code) {
        request(2103, params().fluentPut("password", password).fluentPut("ticket", ticket).fluentPut("code", code));
    }

    public void changePasswd(String oldPassword, String newPassword) {
        request(2104, params().fluentPut("old_password", oldPassword).fluentPut("new_password", newPassword));
    }

    public void changeBasicInfo(String userName, String userMobile, String nickname) {
        request(2105, params().fluentPut("user_name", userName).fluentPut("user_mobile", userMobile)
                .fluentPut("user_nickname", nickname));
    }

    public void getUserInfo() {
        request(2106, params());
    }

    /** Sends the image's raw bytes (png or jpeg). */
    public void uploadAvatar(File image, final UploadImageCallback callback) {
        // The type is chosen from the file name alone. "Avatar.PNG" gives image/png; any other
        // name, including ".gif" or no extension, is sent as image/jpeg.
        String type = image.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
        getRequestHelper().postFile(2107, image, type, new RequestHelper.ResponseListener() {
            @Override
            public void onResponse(int api, int httpCode, String body, Throwable error) {
                // Any 2xx status counts as success and the body is not read. On failure the body,
                // which is the server's error text or null when nothing was received, goes to
                // JsonUtil.parseErrorMsg.
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onFail(JsonUtil.parseErrorMsg(body));
                }
            }
        });
    }

    public void resetPwdByMobile(String password, String ticket, String code) {
        request(2112, params().fluentPut("password", password).fluentPut("ticket", ticket).fluentPut("code", code));
    }

    public void resetPwdByEmail(String email) {
        request(2113, params().fluentPut("email", email));
    }

    /** type "1" for registration, "2" for a password reset; the reply carries the ticket. */
    public void sendMobileVerifyCode(String mobile, String countryCode, String type) {
        request(2701, params().fluentPut("mobile", mobile).fluentPut("country_code", countryCode)
                .fluentPut("type", type));
    }
}
