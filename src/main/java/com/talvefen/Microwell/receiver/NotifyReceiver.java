/*
 * Turns a broadcast that carries a pushed hardware message into a status bar notification.
 * onReceive parses the "msg" extra into a HardwareCmd and passes it on only when the option code
 * is -100 and ErrorParser accepts the data as an error record. notification then picks its title
 * by whether the data reports an active error. It builds a PendingIntent to the main tab screen
 * that carries the command, and posts the notification under an id taken from the error code.
 */
package com.talvefen.Microwell.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvefen.Microwell.R;
import com.talvefen.Microwell.hardware.ErrorParser;
import com.talvefen.Microwell.ui.activity.MainTabActivity_;
import com.talvefen.sdk.hardware.HardwareCmd;
import com.talvefen.sdk.util.LogUtil;

/**
 * Shows a status bar notification when a pushed message reports a device fault
 * or the clearing of one; tapping it opens the main screen with the fault command.
 */
public class NotifyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d("receive the push message " + intent.toString());
        // The parse may yield null, and then the broadcast is dropped without a notification.
        HardwareCmd cmd = HardwareCmd.parse(intent.getStringExtra("msg"));

        if (cmd == null)
            return;

        // Messages with any other option code, or -100 data that is not in error format, are
        // ignored without a notification.
        if (cmd.optionCode == -100 && ErrorParser.isErrorFormat(cmd.data)) {
            notification(context, cmd);
        }
    }

    private void notification(Context context, HardwareCmd cmd) {

        // isError chooses between the two titles: one for a newly reported fault and one for a
        // cleared fault.
        String title = ErrorParser.isError(cmd.data)?"有新的故障":"故障解除";

        // A receiver's context is not an Activity, so starting the main screen from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        Intent intent = MainTabActivity_.intent(context).errorCmd(cmd).flags(Intent.FLAG_ACTIVITY_NEW_TASK).get();
        // Every notification uses request code 1000 with FLAG_UPDATE_CURRENT, so each new one
        // rewrites the extras of the shared PendingIntent; tapping an older notification then
        // opens with the latest command.
        PendingIntent pi = PendingIntent.getActivity(context, 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(context);


        builder.setTicker(title)
                .setContentTitle(title)
                .setContentText(ErrorParser.getErrorName(cmd.data))
                .setAutoCancel(true)
                .setContentIntent(pi)
                .setVibrate(new long[]{0, 10, 20, 30})
                .setSmallIcon(R.drawable.app_icon)
                .setContentIntent(pi);

        // The notification is built here so its raw fields can be adjusted before it is posted.
        Notification notification = builder.getNotification();

        // The default sound is added on top of the explicit vibration pattern set on the builder.
        notification.defaults |= Notification.DEFAULT_SOUND;

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        //提醒的模式
        notification.audioStreamType = Notification.STREAM_DEFAULT;


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The error code is the notification id, so messages with the same code replace each
        // other's notification while different codes show separately.
        notificationManager.notify(ErrorParser.getErrorCode(cmd.data), notification);
    }
}
