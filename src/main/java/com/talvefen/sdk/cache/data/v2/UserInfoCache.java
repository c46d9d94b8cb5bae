package com.talvefen.sdk.cache.data.v2;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.talvefen.sdk.api.v2.bean.User;
import com.talvefen.sdk.api.v2.network.RequestHelper;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.util.LogUtil;
import com.talvefen.sdk.util.PreferenceUtil;

import java.util.Observable;

/**
 * The logged-in user. Observers hear Boolean.TRUE after a refresh brought the user, Boolean.FALSE after a refresh
 * failed, and null when the cloud no longer accepts the login (the stored account is then cleared).
 */
public class UserInfoCache extends Observable {
    private static UserInfoCache sCache;

    private final Context mContext;
    private User mUser;

    private UserInfoCache(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized UserInfoCache getCache(Context context) {
        if (sCache == null) {
            sCache = new UserInfoCache(context);
        }
        return sCache;
    }

    /** Fetches the user (2106) and notifies the observers. */
    public void refreshCache() {
        RequestHelper.getInstance(mContext).post(2106, null, new RequestHelper.ResponseListener() {
            @Override
            public void onResponse(int api, int httpCode, String body, Throwable error) {
                if (httpCode == 401) {
                    return; // onLoginLost already told the observers
                }
                User user = null;
                if (error == null) {
                    try {
                        user = JSON.parseObject(body, User.class);
                    } catch (RuntimeException e) {
                        LogUtil.e("user info: " + e);
                    }
                }
                if (user != null) {
                    mUser = user;
                }
                setChanged();
                notifyObservers(user != null ? Boolean.TRUE : Boolean.FALSE);
            }
        });
    }

    public User getUserInfo() {
        return mUser;
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(PreferenceUtil.getAccount(mContext).getToken());
    }

    /** Logout: forgets the token, the password and the user; the caller opens the login screen. */
    public void removeAccount() {
        PreferenceUtil.clearLogin(mContext);
        Configuration.setToken(null);
        mUser = null;
    }

    /** After a password change: forgets the token and the old password; the caller opens the login screen. */
    public void rmAccountByChangePW() {
        PreferenceUtil.clearLogin(mContext);
        Configuration.setToken(null);
        mUser = null;
    }

    /** The cloud answered 401: clears the stored login and notifies the observers with null. */
    public void onLoginLost() {
        if (!isLogin() && Configuration.getToken() == null) {
            return;
        }
        PreferenceUtil.clearLogin(mContext);
        Configuration.setToken(null);
        mUser = null;
        setChanged();
        notifyObservers(null);
    }
}
