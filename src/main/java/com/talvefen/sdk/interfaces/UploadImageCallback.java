package com.talvefen.sdk.interfaces;

/** The outcome of UserAgent.uploadAvatar. */
public interface UploadImageCallback {
    void onSuccess();

    void onFail(String reason);
}
