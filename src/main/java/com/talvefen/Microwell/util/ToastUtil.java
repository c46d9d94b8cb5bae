/*
 * Builds the custom toast view on first use and keeps the Toast and its message view in static
 * fields; each later call only changes the text and shows it again.
 */
package com.talvefen.Microwell.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talvefen.Microwell.R;

/**
 * Short toasts in the app's toast view. One Toast is reused, so quick calls replace the text
 * instead of queueing.
 */
public class ToastUtil {

    private static Toast sToast;

    private static TextView sMessageView;

    public static void showMessage(Context context, int msgResId) {
        showMessage(context, context.getString(msgResId));
    }

    public static void showMessage(Context context, String msg) {
        if (sToast == null) {
            // The application context keeps the static Toast from holding on to an activity.
            Context appContext = context.getApplicationContext();
            View view = LayoutInflater.from(appContext).inflate(R.layout.widget_app_toast, null);
            sMessageView = (TextView) view.findViewById(R.id.message);
            sToast = new Toast(appContext);
            sToast.setView(view);
            sToast.setDuration(Toast.LENGTH_SHORT);
        }
        sMessageView.setText(msg);
        sToast.show();
    }
}
