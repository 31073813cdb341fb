/*
 * Waits on its own thread until an absolute epoch-millisecond time, then posts a local
 * notification. Tapping it opens WonderlandMainActivity with the message as the
 * "localNotification" extra. The wait sleeps in steps of at most five minutes and rereads the
 * clock on each pass. An interrupt ends the thread without posting anything.
 */
package com.drasano.wonderland.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.drasano.wonderland.R;
import com.drasano.wonderland.WonderlandMainActivity;

import java.util.Date;

public class NotifyThread implements Runnable {

    private String _msg;
    private long _time;
    private Context _context;

    public NotifyThread(Context context, String msg, long time) {
        _context = context;
        _msg = msg;
        _time = time;
    }

    @Override
    public void run() {
        long timeDiff;
        do {
            Log.i("WonderlandMainActivity", "notifyService in thread:" + _msg + " sec:" + _time);
            // A time of zero or below ends the thread with no notification.
            if (_time <= 0)
                return;

            Date date = new Date();
            int whileInterval = 300000; // sleep in 300 sec steps until timeDiff < 300 sec
            timeDiff = _time - date.getTime();
            Log.i("NotifyService", "now ts:" + date.getTime() + " timeDiff:" + timeDiff);
            try {
                // For example, with 700000 ms left, the first pass sleeps 300000 and the second
                // sleeps another 300000. That leaves 100000, which the third pass sleeps in full.
                // The fourth pass then sees a timeDiff of zero or less and leaves the loop.
                if (timeDiff >= whileInterval)
                    Thread.sleep(whileInterval);
                else if (timeDiff < 1000) {
                    // less than 1 second left, keep looping without sleeping
                } else { // sleep timeDiff, then show notification
                    Thread.sleep(timeDiff);
                }
            } catch (InterruptedException e) {
                // An interrupt during any sleep lands here, so the notification is never shown.
                Log.i("NotifyService", "i'm dead");
                return;
            }
            
        } while (timeDiff > 0);

        // This is reached only after timeDiff has dropped to zero or below.
        showNotification(_msg);
    }

    private void showNotification(String msg) {
        Log.i("WonderlandMainActivity", "notifyService create dialog");
        
        NotificationCompat.BigTextStyle notiStyle = new NotificationCompat.BigTextStyle();
        notiStyle.bigText(msg);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(_context)
                .setSmallIcon(R.drawable.icon).setContentTitle(_context.getText(R.string.app_name))
                .setContentText(msg)
                .setAutoCancel(true)
                .setStyle(notiStyle);

        Intent resultIntent = new Intent(_context, WonderlandMainActivity.class);
        resultIntent.putExtra("localNotification", msg);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(_context);
        stackBuilder.addParentStack(WonderlandMainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT shares one pending intent, so its extra becomes
        // the newest message. This also holds for notifications that are already showing.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) _context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        
        Date date = new Date();
        // The cast applies before the division, so the millisecond time is narrowed to int and
        // then divided by 1000. Notifications posted at different times usually get different ids,
        // so they stack instead of replacing each other.
        int mId = (int) date.getTime() / 1000;
        mNotificationManager.notify(mId, mBuilder.build());
    }

}
