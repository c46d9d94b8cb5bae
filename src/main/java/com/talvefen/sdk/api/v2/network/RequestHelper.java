/*
 * Runs each cloud request as a blocking HTTP POST on a cached pool of daemon threads. The outcome
 * goes back to the caller's listener through a main-thread Handler. post serializes JSON
 * parameters on the caller's thread, while postFile reads a file on the worker thread. Both end in
 * execute, which adds any non-empty app key, secret and token headers, reads the reply and calls
 * deliver. deliver handles HTTP 401 as a lost login before it calls the listener. A single
 * instance, created by the first getInstance call, owns the executor and the handler.
 */
package com.talvefen.sdk.api.v2.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.talvefen.sdk.cache.data.v2.UserInfoCache;
import com.talvefen.sdk.config.BuildConfig;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.util.PreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends the cloud requests: POST {serverUrl}/api/{api} on a background thread, with the app key, secret and token as
 * headers, and hands the outcome to a listener on the main thread. A 401 reply also tells UserInfoCache that the
 * login was lost.
 */
public class RequestHelper {
    private static final String TAG = "talvefen-api";
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** The outcome of one request: success when error is null (HTTP 2xx). */
    public interface ResponseListener {
        void onResponse(int api, int httpCode, String body, Throwable error);
    }

    private static RequestHelper sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The cached pool starts a thread for each request that runs at the same time and reuses idle
     * ones. Daemon threads do not keep the process's VM running.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "talvefen-request");
            t.setDaemon(true);
            return t;
        }
    });

    private RequestHelper(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * synchronized so that two first callers cannot build two instances with separate executors.
     * Once the instance exists, the context passed to later calls is ignored.
     */
    public static synchronized RequestHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RequestHelper(context);
        }
        return sInstance;
    }

    /** The URL of an api id; 2702 is the product page template (company id, language). */
    public static String getUrlByAPI(int api) {
        // 2702 returns a format string rather than an endpoint, and its two %s placeholders are
        // left for the caller to fill.
        if (api == 2702) {
            return Configuration.getServerUrl() + "/product?company=%s&lang=%s";
        }
        return Configuration.getServerUrl() + "/api/" + api;
    }

    /** Posts the parameters as a JSON object. */
    public void post(final int api, JSONObject params, final ResponseListener listener) {
        // The body is built before the thread hop, so later changes the caller makes to params do
        // not affect what is sent. Null params become "{}".
        final byte[] body = (params == null ? "{}" : params.toJSONString()).getBytes(UTF8);
        if (BuildConfig.API_DEBUG) {
            Log.d(TAG, api + " <- " + new String(body, UTF8));
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                execute(api, body, "application/json; charset=utf-8", listener);
            }
        });
    }

    /** Posts a file's raw bytes, read on the background thread. */
    public void postFile(final int api, final File file, final String contentType, final ResponseListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                byte[] body;
                try {
                    // Opening the file here means a missing file throws FileNotFoundException, an
                    // IOException. It is reported with code 0 and no body, and no connection is
                    // opened.
                    body = readAll(new FileInputStream(file));
                } catch (IOException e) {
                    deliver(listener, api, 0, null, e);
                    return;
                }
                execute(api, body, contentType, listener);
            }
        });
    }

    private void execute(int api, byte[] body, String contentType, ResponseListener listener) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(getUrlByAPI(api)).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            setHeader(conn, "X-App-Key", Configuration.getAppKey());
            setHeader(conn, "X-App-Secret", Configuration.getAppSecret());
            // Each header is left out when its value is null or empty. The token is looked up on
            // each request, so a login or logout takes effect on the next call.
            setHeader(conn, "X-Token", getToken());
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            int code = conn.getResponseCode();
            // For status 400 and above getInputStream throws, so the error stream is read. It can
            // be null, which leaves reply null.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            String reply = in == null ? null : new String(readAll(in), UTF8);
            if (BuildConfig.API_DEBUG) {
                Log.d(TAG, api + " -> " + code + " " + reply);
            }
            // Only 2xx counts as success. For example, a 404 delivers code 404, the error body and
            // IOException("HTTP 404").
            deliver(listener, api, code, reply, code >= 200 && code < 300 ? null : new IOException("HTTP " + code));
        } catch (IOException e) {
            if (BuildConfig.API_DEBUG) {
                Log.d(TAG, api + " -> " + e);
            }
            // Code 0 marks a failure that produced no HTTP status, such as a timeout or an
            // unreachable host.
            deliver(listener, api, 0, null, e);
        } finally {
            if (conn != null) {
                // Disconnecting in finally releases the connection even when writing or reading
                // throws.
                conn.disconnect();
            }
        }
    }

    private void deliver(final ResponseListener listener, final int api, final int code, final String body,
                         final Throwable error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // This check runs on the main thread before the listener, so UserInfoCache has
                // already cleared the login when the listener sees the 401.
                if (code == 401) {
                    UserInfoCache.getCache(mContext).onLoginLost();
                }
                if (listener != null) {
                    listener.onResponse(api, code, body, error);
                }
            }
        });
    }

    private String getToken() {
        String token = Configuration.getToken();
        // The in-memory token from Configuration wins. A null or empty one falls back to the
        // stored account's token.
        if (token == null || token.length() == 0) {
            token = PreferenceUtil.getAccount(mContext).getToken();
        }
        return token;
    }

    private static void setHeader(HttpURLConnection conn, String name, String value) {
        if (value != null && value.length() > 0) {
            conn.setRequestProperty(name, value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when a read fails, so callers do not close it themselves.
            in.close();
        }
    }
}
