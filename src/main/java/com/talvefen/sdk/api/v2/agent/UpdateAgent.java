/*
 * Checks for a newer app build and, if the user accepts, downloads and installs it. appUpdate
 * posts the installed versionCode to API 2601. A reply with a higher version_code and a url leads
 * to a confirmation dialog, and its OK button starts download. download shows a progress dialog
 * and runs save on a worker thread. The worker posts progress and the final result back through
 * the main-thread Handler, where install opens the package installer on the saved file.
 */
package com.talvefen.sdk.api.v2.agent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvefen.sdk.R;
import com.talvefen.sdk.api.v2.network.RequestHelper;
import com.talvefen.sdk.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the cloud for the latest app version (2601). When it is newer than the installed one, a dialog offers it; the
 * download then runs on a background thread into the external cache dir, with a progress dialog, and opens the
 * installer.
 */
public class UpdateAgent {
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    /**
     * The application context is used where available, for strings, toasts and files; dialogs and
     * startActivity use mActivity, because dialogs need an activity window.
     */
    private final Context mContext;
    private final Activity mActivity;
    /**
     * Bound to the main looper, so the worker thread posts all of its UI changes through it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public UpdateAgent(Context context, Activity activity) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mActivity = activity;
    }

    public void appUpdate() {
        // A missing package gives 0, so any positive version in the reply counts as newer.
        final int current = getVersionCode();
        RequestHelper.getInstance(mContext).post(2601, new JSONObject(true).fluentPut("version_code", current),
                new RequestHelper.ResponseListener() {
                    @Override
                    public void onResponse(int api, int httpCode, String body, Throwable error) {
                        // A failed request only logs the error and shows check_app_update_fail.
                        if (error != null) {
                            LogUtil.e("app update: " + error);
                            Toast.makeText(mContext, R.string.check_app_update_fail, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        JSONObject reply;
                        // A body that doesn't parse as a JSON object leaves reply null, and the
                        // check ends silently.
                        try {
                            reply = JSON.parseObject(body);
                        } catch (RuntimeException e) {
                            reply = null;
                        }
                        // getIntValue reads a missing version_code as 0, which is never newer; no
                        // dialog is shown once the activity is finishing.
                        if (reply != null && reply.getIntValue("version_code") > current
                                && reply.getString("url") != null && !mActivity.isFinishing()) {
                            offer(reply);
                        }
                    }
                });
    }

    private int getVersionCode() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private void offer(JSONObject reply) {
        final String url = reply.getString("url");
        String name = reply.getString("version_name");
        String note = reply.getString("note");
        // The message is the version name, followed by the note on a new line; either part is left
        // out when it is missing.
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.check_app_update)
                .setMessage((name == null ? "" : name) + (note == null ? "" : "\n" + note))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(url);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void download(final String url) {
        final ProgressDialog progress = new ProgressDialog(mActivity);
        progress.setMessage(mContext.getString(R.string.downloading_update));
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMax(100);
        // Not cancelable, so the dialog stays until the result is posted back.
        progress.setCancelable(false);
        progress.show();
        // the external cache dir, so that the installer can read the file that the file URI names
        File dir = mContext.getExternalCacheDir();
        // The file name is always the same, so each download overwrites the previous one; it falls
        // back to the internal cache dir when external storage is unavailable.
        final File file = new File(dir != null ? dir : mContext.getCacheDir(), "update.apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // ok stays false if save throws IOException, and done copies it into a final local
                // for the posted runnable.
                boolean ok = false;
                try {
                    save(url, file, progress);
                    ok = true;
                } catch (IOException e) {
                    LogUtil.e("app download: " + e);
                }
                final boolean done = ok;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed only while the activity is alive; install or the
                        // error toast runs either way.
                        if (!mActivity.isFinishing()) {
                            progress.dismiss();
                        }
                        if (done) {
                            install(file);
                        } else {
                            Toast.makeText(mContext, R.string.downloading_update_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }, "talvefen-update").start();
    }

    private void save(String url, File file, final ProgressDialog progress) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            // Any status other than 200 fails the download before a file is opened.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            // getContentLength is -1 when the server sends no length, and then the bar is never
            // updated.
            final int length = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                long total = 0;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    total += n;
                    if (length > 0) {
                        // Computed in long arithmetic so large files don't overflow: 4,096,000 of
                        // 8,192,000 bytes gives 50. One progress update is posted per read of up
                        // to 8192 bytes.
                        final int percent = (int) (total * 100 / length);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progress.setProgress(percent);
                            }
                        });
                    }
                }
            } finally {
                // The output is closed first, so the file is complete before save returns and
                // install reads it.
                out.close();
                in.close();
            }
        } finally {
            // The connection is released even when the status check or the copying throws.
            conn.disconnect();
        }
    }

    private void install(File file) {
        // FLAG_ACTIVITY_NEW_TASK starts the installer in its own task.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), APK_TYPE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mActivity.startActivity(intent);
        } catch (RuntimeException e) {
            LogUtil.e("app install: " + e);
            Toast.makeText(mContext, R.string.downloading_update_error, Toast.LENGTH_SHORT).show();
        }
    }
}
