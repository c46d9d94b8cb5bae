/*
 * Runs a given AsyncTask on the shared thread pool executor, with no parameters.
 */
package com.google.zxing.qrcode.utils;

import android.os.AsyncTask;

public class AsyncTaskRunner {
        public AsyncTaskRunner() {
        }

        public static void execAsync(Object asyncTask) {
            ((AsyncTask)asyncTask).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }

}
