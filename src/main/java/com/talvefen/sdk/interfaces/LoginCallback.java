package com.talvefen.sdk.interfaces;

/** The outcome of UserAgent.login; onFail gets the error reply body (null when nothing came back). */
public interface LoginCallback {
    void onSuccess(String openId, String digest, String token);

    void onFail(String errorResponse);
}
