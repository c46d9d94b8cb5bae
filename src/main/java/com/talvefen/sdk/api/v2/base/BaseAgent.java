/*
 * Gives each agent its own listener list and one way to send a request whose outcome fans out to
 * those listeners. Subclasses build parameters with params() and call request(). RequestHelper
 * runs the call off the main thread and then invokes mDeliver back on it. mDeliver reports success
 * or failure to every listener registered at that moment.
 */
package com.talvefen.sdk.api.v2.base;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.talvefen.sdk.api.v2.network.RequestHelper;
import com.talvefen.sdk.volley.FetchDataCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What every agent shares: its own list of listeners, and a request whose outcome reaches each listener registered
 * on this instance, on the main thread.
 */
public abstract class BaseAgent {
    protected final Context mContext;
    /**
     * Copy-on-write lets a listener register or unregister from inside a callback while mDeliver
     * is iterating, without a ConcurrentModificationException.
     */
    private final List<FetchDataCallback> mListeners = new CopyOnWriteArrayList<FetchDataCallback>();

    protected BaseAgent(Context context) {
        // Keeping the application context stops this long-lived agent from holding an Activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerAPIListener(FetchDataCallback listener) {
        // Null and duplicate registrations are ignored, so each listener gets each reply once.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterAPIListener(FetchDataCallback listener) {
        mListeners.remove(listener);
    }

    protected RequestHelper getRequestHelper() {
        return RequestHelper.getInstance(mContext);
    }

    /** Sends the request; its reply goes to this agent's listeners. */
    protected void request(int api, JSONObject params) {
        getRequestHelper().post(api, params, mDeliver);
    }

    protected static JSONObject params() {
        // JSONObject(true) keeps keys in insertion order, so the posted JSON lists fields in the
        // order the fluentPut calls added them.
        return new JSONObject(true);
    }

    protected final RequestHelper.ResponseListener mDeliver = new RequestHelper.ResponseListener() {
        @Override
        public void onResponse(int api, int httpCode, String body, Throwable error) {
            for (FetchDataCallback listener : mListeners) {
                if (error == null) {
                    listener.OnFetchDataSuccess(api, httpCode, body);
                } else {
                    // A failure passes the body along too, so listeners can read the server's
                    // error text.
                    listener.OnFetchDataFailed(api, error, body);
                }
            }
        }
    };
}
