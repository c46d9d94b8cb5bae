/*
 * doInBackground runs the steps on a worker thread and publishes a step code after each one.
 * onProgressUpdate turns each code into a callback on the main thread, and onPostExecute reports
 * the return to the home network. mSocket is shared between the worker and finish() on the main
 * thread, which is why it is volatile. The finally block closes the socket, and for type 1 it
 * rejoins the home network after success, failure or cancellation alike. Each run publishes
 * exactly one of STEP_CONFIG_OK or STEP_CONFIG_FAIL as its outcome.
 */
package com.talvefen.sdk.connect;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.device.TalvefenConnectDevice;
import com.talvefen.sdk.interfaces.ConfigDeviceCallback;
import com.talvefen.sdk.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

/**
 * Hands the home Wi-Fi settings to a device being set up. execute(deviceSSID, targetSSID, password, networkId):
 * <ol>
 * <li>task type 1 only: joins the device's own Wi-Fi network deviceSSID (onConnectAPSuccess);</li>
 * <li>waits until the device answers at Configuration.getDeviceHost() (onPingDeviceSuccess);</li>
 * <li>opens a TCP connection to getDeviceHost():getDevicePort() (onTCPConnectSuccess);</li>
 * <li>sends "CONFIG &lt;targetSSID&gt;\t&lt;password&gt;\t&lt;companyId&gt;\n" and reads one line back:
 * "&lt;deviceId&gt;,&lt;deviceType&gt;" (onTCPConfigSuccess) or anything else (onTCPConfigFail);</li>
 * <li>task type 1 only: switches back to the home network targetSSID, or else networkId (onConnectWIFISSID).</li>
 * </ol>
 * A failing step ends the run with onTCPConfigFail. Callbacks arrive on the main thread; none after finish().
 */
public class TalvefenConfigDeviceTask extends AsyncTask<String, Integer, Void> {

    /**
     * Step codes travel as Integer progress values through publishProgress, and onProgressUpdate
     * switches on them, so a new step also needs a case there.
     */
    private static final int STEP_AP_CONNECTED = 1;
    private static final int STEP_DEVICE_ANSWERS = 2;
    private static final int STEP_TCP_CONNECTED = 3;
    private static final int STEP_CONFIG_OK = 4;
    private static final int STEP_CONFIG_FAIL = 5;

    /** Tries while waiting for the device to answer, one a second. */
    private static final int PING_TRIES = 10;
    /** Tries to open the TCP connection, one a second (a device may start listening late). */
    private static final int CONNECT_TRIES = 30;
    /**
     * Per attempt. With 30 tries of up to 5 s each plus a 1 s pause, the connect phase can last
     * about 180 s.
     */
    private static final int CONNECT_TIMEOUT_MS = 5000;
    /**
     * readLine waits at most 15 s for the device's answer. After that a SocketTimeoutException
     * ends the run as a failure.
     */
    private static final int READ_TIMEOUT_MS = 15000;

    private final Context mContext;
    private final int mTaskType;
    private final TalvefenConnectDevice mDevice;
    private final ConfigDeviceCallback mCallback;

    /**
     * volatile because the worker writes it in connect and finish() clears it from the main thread
     * through closeSocket.
     */
    private volatile Socket mSocket;
    private volatile String mResponse;
    private String mTargetSSID;
    /**
     * Read and written only from finish, onProgressUpdate and onPostExecute, all on the main
     * thread.
     */
    private boolean mFinished;

    TalvefenConfigDeviceTask(Context context, int taskType, TalvefenConnectDevice device,
            ConfigDeviceCallback callback) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mTaskType = taskType;
        mDevice = device;
        mCallback = callback;
    }

    /** Stops the run, closes the connection and drops any callback still to come. Call from the main thread. */
    public void finish() {
        mFinished = true;
        // cancel(true) interrupts the worker, which ends the sleeps in waitForDevice and connect.
        // Closing the socket breaks a blocked connect or readLine with an IOException.
        cancel(true);
        closeSocket();
    }

    @Override
    protected Void doInBackground(String... params) {
        String deviceSSID = params.length > 0 ? params[0] : null;
        mTargetSSID = params.length > 1 ? params[1] : null;
        // A missing or null password becomes "", so the CONFIG line still has all its
        // tab-separated fields.
        String password = params.length > 2 && params[2] != null ? params[2] : "";
        String networkId = params.length > 3 ? params[3] : null;
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        try {
            if (mTaskType == 1) {
                // With addIfMissing, a saved entry with this SSID is reused; otherwise the
                // device's network is added as open.
                if (!joinNetwork(wifiManager, deviceSSID, true, -1)) {
                    LogUtil.e("config device: cannot join " + deviceSSID);
                    publishProgress(STEP_CONFIG_FAIL);
                    return null;
                }
                publishProgress(STEP_AP_CONNECTED);
            }
            if (!waitForDevice()) {
                publishProgress(STEP_CONFIG_FAIL);
                return null;
            }
            publishProgress(STEP_DEVICE_ANSWERS);
            if (!connect()) {
                publishProgress(STEP_CONFIG_FAIL);
                return null;
            }
            publishProgress(STEP_TCP_CONNECTED);
            mResponse = sendConfig(mTargetSSID, password);
            publishProgress(mResponse != null ? STEP_CONFIG_OK : STEP_CONFIG_FAIL);
            return null;
        } finally {
            // Runs on every exit, including the early failure returns. The socket is closed before
            // switching networks. Type 1 rejoins the saved mTargetSSID without adding it, or else
            // the parsed networkId, where "  12 " gives 12. If neither is found, no switch
            // happens.
            closeSocket();
            if (mTaskType == 1) {
                joinNetwork(wifiManager, mTargetSSID, false, parseNetworkId(networkId));
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Progress queued before finish() still arrives here and is dropped.
        if (mFinished) {
            return;
        }
        switch (values[0]) {
            case STEP_AP_CONNECTED:
                mCallback.onConnectAPSuccess();
                break;
            case STEP_DEVICE_ANSWERS:
                mCallback.onPingDeviceSuccess();
                break;
            case STEP_TCP_CONNECTED:
                mCallback.onTCPConnectSuccess();
                break;
            case STEP_CONFIG_OK:
                // mResponse is written on the worker before publishProgress, and volatile makes
                // that value visible here.
                mCallback.onTCPConfigSuccess(mResponse);
                break;
            case STEP_CONFIG_FAIL:
                mCallback.onTCPConfigFail();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        // AsyncTask calls onCancelled rather than this method after cancel, so the mFinished check
        // covers a finish() that lands after the background work ended.
        if (!mFinished && mTaskType == 1) {
            mCallback.onConnectWIFISSID(mTargetSSID);
        }
    }

    /**
     * Joins the saved network with that SSID; when there is none, saves it as an open network (addIfMissing) or
     * joins the network fallbackId.
     */
    private boolean joinNetwork(WifiManager wifiManager, String ssid, boolean addIfMissing, int fallbackId) {
        int id = -1;
        if (ssid != null && ssid.length() > 0) {
            // Text SSIDs come back from getConfiguredNetworks wrapped in double quotes, so both
            // forms are compared. For example, "Home" matches the stored "\"Home\"".
            String quoted = "\"" + ssid + "\"";
            List<WifiConfiguration> configured = wifiManager.getConfiguredNetworks();
            if (configured != null) {
                for (WifiConfiguration c : configured) {
                    if (quoted.equals(c.SSID) || ssid.equals(c.SSID)) {
                        id = c.networkId;
                        break;
                    }
                }
            }
            if (id == -1 && addIfMissing) {
                WifiConfiguration c = new WifiConfiguration();
                c.SSID = quoted;
                c.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                // addNetwork returns -1 on failure, which falls through to fallbackId.
                id = wifiManager.addNetwork(c);
            }
        }
        if (id == -1) {
            id = fallbackId;
        }
        // enableNetwork(id, true) also disables the other saved networks. Its true result does not
        // mean the link is up yet, which is why waitForDevice follows.
        return id != -1 && wifiManager.enableNetwork(id, true);
    }

    private static int parseNetworkId(String networkId) {
        try {
            // null, blank or non-numeric input gives -1, meaning there is no fallback network.
            return networkId == null ? -1 : Integer.parseInt(networkId.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private boolean waitForDevice() {
        for (int i = 0; i < PING_TRIES && !isCancelled(); i++) {
            try {
                // Each try waits up to 1 s for a reply and then sleeps 1 s, so 10 tries take about
                // 20 s. An IOException, such as an unknown host, counts as a failed try and skips
                // the sleep.
                if (InetAddress.getByName(Configuration.getDeviceHost()).isReachable(1000)) {
                    return true;
                }
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // The interrupt from finish()'s cancel(true) ends the wait at once.
                return false;
            } catch (IOException e) {
                LogUtil.d("config device: " + e);
            }
        }
        return false;
    }

    private boolean connect() {
        for (int i = 0; i < CONNECT_TRIES && !isCancelled(); i++) {
            // A new Socket is made for each attempt because a socket that failed to connect cannot
            // be reused. Storing it first lets finish() close it mid-connect.
            Socket socket = new Socket();
            mSocket = socket;
            try {
                socket.connect(new InetSocketAddress(Configuration.getDeviceHost(), Configuration.getDevicePort()),
                        CONNECT_TIMEOUT_MS);
                socket.setSoTimeout(READ_TIMEOUT_MS);
                // A finish() that arrives just as the connect succeeds is caught here. The socket
                // is then left for the finally block to close.
                return !isCancelled();
            } catch (IOException e) {
                LogUtil.d("config device: " + e);
                // closeSocket also clears mSocket, so a failed attempt leaves no stale socket
                // behind.
                closeSocket();
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Returns the device's "&lt;deviceId&gt;,&lt;deviceType&gt;" answer, or null. */
    private String sendConfig(String ssid, String password) {
        Socket socket = mSocket;
        if (socket == null) {
            return null;
        }
        try {
            // The company id comes from the device object, not Configuration. For example, SSID
            // "Home", password "pw" and company "1001" send "CONFIG Home\tpw\t1001\n".
            String line = "CONFIG " + (ssid == null ? "" : ssid) + "\t" + password + "\t" + mDevice.getCompanyId()
                    + "\n";
            OutputStream out = socket.getOutputStream();
            out.write(line.getBytes("UTF-8"));
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            // Blocks until a newline, the end of the stream (null) or the 15 s read timeout.
            String answer = in.readLine();
            LogUtil.d("config device answer: " + answer);
            if (answer == null) {
                return null;
            }
            answer = answer.trim();
            // The answer is accepted only when a comma follows at least one character. "A1,7"
            // passes, while ",7" and "OK" give null. An accepted answer is passed on whole,
            // trimmed but not split.
            return answer.indexOf(',') > 0 ? answer : null;
        } catch (IOException e) {
            LogUtil.d("config device: " + e);
            return null;
        }
    }

    private void closeSocket() {
        Socket socket = mSocket;
        // Clearing the field before closing means the second call, from finish() or the finally
        // block, finds null and does nothing.
        mSocket = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }
}
