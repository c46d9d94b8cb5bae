package com.talvefen.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvefen.sdk.bean.Account;

/** The library's stored settings: the login account, the area code and free string values. */
public class PreferenceUtil {
    private static final String PREFS = "talvefen_sdk";
    private static final String KEY_USER_NAME = "login_user_name";
    private static final String KEY_PASSWORD = "login_password";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_OPEN_ID = "open_id";
    private static final String KEY_DIGEST = "digest";
    private static final String KEY_REMEMBER = "remember_me";
    private static final String KEY_AREA_CODE = "area_code";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The stored account, never null; its fields are null when nothing is stored. */
    public static Account getAccount(Context context) {
        SharedPreferences p = prefs(context);
        return new Account(p.getString(KEY_USER_NAME, null), p.getString(KEY_PASSWORD, null),
                p.getString(KEY_TOKEN, null), p.getString(KEY_OPEN_ID, null), p.getString(KEY_DIGEST, null),
                p.getString(KEY_REMEMBER, null));
    }

    /** Stores the account; the password only when rememberMe is "true". */
    public static void saveAccount(Context context, Account account) {
        boolean remember = "true".equals(account.getRememberMe());
        prefs(context).edit()
                .putString(KEY_USER_NAME, account.getUserName())
                .putString(KEY_PASSWORD, remember ? account.getPasswd() : "")
                .putString(KEY_TOKEN, account.getToken())
                .putString(KEY_OPEN_ID, account.getOpenId())
                .putString(KEY_DIGEST, account.getDigest())
                .putString(KEY_REMEMBER, account.getRememberMe())
                .commit();
    }

    /** Forgets the password, token, open id and digest; the user name stays for the login screen. */
    public static void clearLogin(Context context) {
        prefs(context).edit().remove(KEY_PASSWORD).remove(KEY_TOKEN).remove(KEY_OPEN_ID).remove(KEY_DIGEST).commit();
    }

    public static String getAreaCode(Context context) {
        return prefs(context).getString(KEY_AREA_CODE, "+86");
    }

    public static void saveAreaCode(Context context, String areaCode) {
        prefs(context).edit().putString(KEY_AREA_CODE, areaCode).commit();
    }

    /** The stored value, or null. */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void saveString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }
}
