/*
 * Turns an incoming GCM broadcast into a tray notification: onReceive skips send-error and deleted
 * message types and hands any other message's "message" extra to sendNotification. Tapping the
 * notification opens WonderlandMainActivity with the text as the "remoteNotification" extra.
 * onReceive stores the context in ctx, and sendNotification reads it, so it must run after that
 * assignment. Every notification uses NOTIFICATION_ID, so a new message replaces the one still
 * showing.
 */
package com.drasano.wonderland.GooglePlayNotification;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.drasano.wonderland.WonderlandMainActivity;

public class NotificationReceiver extends BroadcastReceiver {

    public final static int NOTIFICATION_ID = 0x000001;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    Context ctx;

    @Override
    public void onReceive(Context context, Intent intent) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        ctx = context;
        String messageType = gcm.getMessageType(intent);

        // Any type other than these two is shown, including ordinary messages.
        if (!GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType) &&
                !GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            sendNotification(intent.getExtras().getString("message"));

        }

        // Success is reported to the broadcast sender even when the message was skipped.
        setResultCode(Activity.RESULT_OK);

    }

    /**
     * send notification to notification tray, execute when device received android notification
     *
     * @param msg
     *            message received from GCM
     */
    private void sendNotification(String msg) {
        ApplicationInfo info = ctx.getApplicationInfo();
        mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(ctx, WonderlandMainActivity.class);
        notificationIntent.putExtra("remoteNotification", msg);
        // reuse the running activity if it is already on top instead of creating a new one
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The task stack puts WonderlandMainActivity's declared parent activities below it, so
        // Back from the opened screen walks through them.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
        stackBuilder.addParentStack(WonderlandMainActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        // With request code 0 and FLAG_UPDATE_CURRENT, a later message updates the extras of the
        // same pending intent.
        PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        // Icon and title come from the application's own icon and label. Auto-cancel removes the
        // notification once it is tapped.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx)
                .setSmallIcon(info.icon)
                .setContentTitle(ctx.getPackageManager().getApplicationLabel(info))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg).setAutoCancel(true);

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
