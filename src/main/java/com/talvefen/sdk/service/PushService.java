/*
 * Runs the push connection on one daemon thread while a token exists. Each pushed message goes out
 * to the registered callbacks and as a broadcast. connect starts the thread when none runs.
 * runConnection loops through these steps: check the token and mWanted, connect, authenticate,
 * read lines until the stream ends or mWanted drops, report the close, then wait before the next
 * attempt. disconnect clears mWanted and closes the socket, so a blocked read fails and the loop
 * can end. Binder calls, the main-thread handler and the connection thread all share mWanted,
 * mSocket and mConnected, so those fields are volatile.
 */
package com.talvefen.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.hardware.HardwareCmd;
import com.talvefen.sdk.util.LogUtil;
import com.talvefen.sdk.util.PreferenceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the push channel open while a token is stored: TCP to the push host, "AUTH <token>", then one HardwareCmd
 * JSON message per line, and "PING" every 30 s. A dropped connection is opened again after 5 s. Each message goes to
 * every registered IPushCallback and is broadcast as ACTION_MESSAGE with the String extra "msg". Runs in the app's
 * process (the binder interfaces are local only).
 */
public class PushService extends Service {
    public static final String ACTION_MESSAGE = "com.talvefen.sdk.push.message";
    public static final String EXTRA_MSG = "msg";
    /** Start action: besides connecting, check the connection every 30 s until stopHeartbeat(). */
    public static final String ACTION_HEARTBEAT_START = "com.talvefen.sdk.push.heartbeat";

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int PING_INTERVAL = 30000;
    private static final long RETRY_DELAY = 5000;

    /**
     * Static so that stopHeartbeat works without a service instance; mHeartbeat reads it on each
     * run and stops rescheduling once it is false.
     */
    private static volatile boolean sHeartbeat;

    /**
     * Keyed by name, so adding under an existing key replaces the old callback. It is guarded by
     * its own lock, not the instance lock that connect holds.
     */
    private final Map<String, IPushCallback> mCallbacks = new LinkedHashMap<String, IPushCallback>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mWanted;
    /**
     * Kept so that disconnect, running on another thread, can close the socket the connection
     * thread is blocked on.
     */
    private volatile Socket mSocket;
    /** True while the channel is open, so that connectPush() on an open channel still reports onConnected. */
    private volatile boolean mConnected;
    /**
     * Non-null while a connection thread runs. It is set and cleared only under the instance lock,
     * so connect never starts a second thread.
     */
    private Thread mThread;

    private final IPushService.Stub mBinder = new IPushService.Stub() {
        @Override
        public void addCallback(String key, IPushCallback callback) {
            synchronized (mCallbacks) {
                mCallbacks.put(key, callback);
            }
        }

        @Override
        public void removeCallback(String key) {
            synchronized (mCallbacks) {
                mCallbacks.remove(key);
            }
        }

        @Override
        public void connectPush() {
            connect();
            // When the channel is already open, connect changes nothing, so this reports
            // onConnected again, to every registered callback and not just the caller.
            if (mConnected) {
                dispatch(Event.CONNECTED, null);
            }
        }

        @Override
        public void closePush() {
            disconnect();
        }
    };

    private final Runnable mHeartbeat = new Runnable() {
        @Override
        public void run() {
            if (sHeartbeat) {
                connect();
                // Reschedules itself every 30 s; connect starts a thread only if none is running,
                // so an open channel is left alone.
                mHandler.postDelayed(this, PING_INTERVAL);
            }
        }
    };

    /** Ends the connection checks that ACTION_HEARTBEAT_START began. */
    public static void stopHeartbeat() {
        sHeartbeat = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        connect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_HEARTBEAT_START.equals(intent.getAction())) {
            sHeartbeat = true;
            // Removed first so repeated start intents leave a single pending heartbeat rather than
            // several.
            mHandler.removeCallbacks(mHeartbeat);
            mHandler.postDelayed(mHeartbeat, PING_INTERVAL);
        }
        connect();
        // START_STICKY lets the system recreate the service after killing it, with a null intent,
        // which the check above allows for.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mHeartbeat);
        disconnect();
        super.onDestroy();
    }

    private String getToken() {
        String token = Configuration.getToken();
        if (token == null || token.length() == 0) {
            // The configured token wins; the stored account's token is used only when the
            // configured one is null or empty.
            token = PreferenceUtil.getAccount(this).getToken();
        }
        return token == null || token.length() == 0 ? null : token;
    }

    private synchronized void connect() {
        // Without a token nothing starts, and mWanted keeps its old value.
        if (getToken() == null) {
            return;
        }
        // The thread's exit check runs under this same lock, so the thread either sees mWanted
        // true and keeps going, or has already cleared mThread, in which case a new thread starts
        // below.
        mWanted = true;
        if (mThread == null) {
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    runConnection();
                }
            }, "talvefen-push");
            // Daemon, so this thread alone does not keep the process's VM running.
            mThread.setDaemon(true);
            mThread.start();
        }
    }

    private void disconnect() {
        mWanted = false;
        closeSocket(mSocket);
    }

    private void runConnection() {
        while (true) {
            String token;
            // Paired with the lock in connect, so a connect call racing this exit cannot be lost.
            synchronized (this) {
                token = getToken();
                if (!mWanted || token == null) {
                    mThread = null;
                    return;
                }
            }
            boolean connected = false;
            Socket socket = new Socket();
            mSocket = socket;
            try {
                socket.connect(new InetSocketAddress(Configuration.getPushHost(), Configuration.getPushPort()),
                        CONNECT_TIMEOUT);
                // The read timeout equals the ping interval: 30 s without a line sends a PING
                // rather than ending the loop.
                socket.setSoTimeout(PING_INTERVAL);
                Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                out.write("AUTH " + token + "\n");
                out.flush();
                String reply = in.readLine();
                // Any reply but OK counts as failure, including null when the server closes at
                // once. DENIED stops further attempts; any other reply is retried after 5 s.
                if (!"OK".equals(reply)) {
                    LogUtil.e("push: " + reply);
                    if ("DENIED".equals(reply)) {
                        mWanted = false;
                    }
                    dispatch(Event.ERROR, null);
                } else {
                    connected = true;
                    mConnected = true;
                    dispatch(Event.CONNECTED, null);
                    // Checked only between lines; a disconnect ends a blocked read early by
                    // closing the socket, which makes readLine throw.
                    while (mWanted) {
                        String line;
                        try {
                            line = in.readLine();
                        } catch (SocketTimeoutException e) {
                            out.write("PING\n");
                            out.flush();
                            continue;
                        }
                        if (line == null) {
                            break;
                        }
                        // Lines that do not parse as a HardwareCmd are dropped, both for callbacks
                        // and for the broadcast.
                        if (HardwareCmd.parse(line) != null) {
                            dispatch(Event.PUSH, line);
                            // setPackage limits delivery to receivers in this app's own package.
                            sendBroadcast(new Intent(ACTION_MESSAGE).setPackage(getPackageName())
                                    .putExtra(EXTRA_MSG, line));
                        }
                    }
                }
            } catch (IOException e) {
                LogUtil.e("push: " + e);
                // A failure after authentication is reported as CLOSE below instead, so each
                // attempt gives either ERROR or CONNECTED followed by CLOSE.
                if (!connected) {
                    dispatch(Event.ERROR, null);
                }
            } finally {
                // Reset in every case, so connectPush never sees a stale open state after the
                // socket is gone.
                mConnected = false;
                closeSocket(socket);
                mSocket = null;
            }
            if (connected) {
                dispatch(Event.CLOSE, null);
            }
            // After DENIED or disconnect there is no wait, and the check at the top of the loop
            // ends the thread. After a drop while mWanted is true, the thread sends CLOSE, sleeps
            // 5 s and connects again.
            if (mWanted) {
                try {
                    Thread.sleep(RETRY_DELAY);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private enum Event { CONNECTED, ERROR, CLOSE, PUSH }

    /** Calls every callback; one that throws is dropped. */
    private void dispatch(Event event, String msg) {
        // Callbacks run on the calling thread: the connection thread for most events, and the
        // binder caller's thread for connectPush.
        List<Map.Entry<String, IPushCallback>> entries;
        synchronized (mCallbacks) {
            // Entries are copied out of a fresh map under the lock, so callbacks run without
            // holding it and may add or remove callbacks themselves.
            entries = new ArrayList<Map.Entry<String, IPushCallback>>(
                    new LinkedHashMap<String, IPushCallback>(mCallbacks).entrySet());
        }
        for (Map.Entry<String, IPushCallback> entry : entries) {
            IPushCallback callback = entry.getValue();
            try {
                switch (event) {
                    case CONNECTED:
                        callback.onConnected();
                        break;
                    case ERROR:
                        callback.onError();
                        break;
                    case CLOSE:
                        callback.onClose();
                        break;
                    default:
                        callback.onPush(msg);
                        break;
                }
            } catch (Throwable t) {
                LogUtil.e("push callback " + entry.getKey() + ": " + t);
                synchronized (mCallbacks) {
                    // Removed only when the key still maps to the same callback, so a replacement
                    // added meanwhile is kept.
                    if (mCallbacks.get(entry.getKey()) == callback) {
                        mCallbacks.remove(entry.getKey());
                    }
                }
            }
        }
    }

    private static void closeSocket(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }
}
