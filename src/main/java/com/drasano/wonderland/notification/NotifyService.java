package com.drasano.wonderland.notification;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

/**
 * Schedules local notifications. Each pending one runs on its own NotifyThread, which sleeps until
 * its target time.
 */
public class NotifyService extends Service {

    private NotificationManager mNM;

    private int NOTIFICATION = 101;

    private ArrayList<Thread> _allThread = new ArrayList<Thread>();
    
    /**
     * Class for clients to access. The binder hands out the service instance
     * directly, so clients must run in the same process.
     */
    public class LocalBinder extends Binder {
        public NotifyService getService() {
            return NotifyService.this;
        }
    }

    @Override
    public void onCreate() {
        Log.i("WonderlandMainActivity", "notifyService oncreate");
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Reloads the stored schedule: a count in "notification_size", then "notification_msg_i"
        // and "notification_time_i" (epoch millis) for each index i. Entries already in the past
        // are dropped by setNotification.
        SharedPreferences shrStorage = getSharedPreferences("notification_array", MODE_MULTI_PROCESS);
        int size = shrStorage.getInt("notification_size", 0);
        for( int i = 0; i < size; i++) {
            String message = shrStorage.getString("notification_msg_" + i, "");
            long time = shrStorage.getLong("notification_time_" + i, 0);
            try {
                setNotification(message, time);    
            } catch (Exception e) {
                
            }
            
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("WonderlandMainActivity", "notifyService service start");
        
        // START_STICKY has the system recreate the service after it is killed. onCreate then runs
        // again and reloads the stored schedule.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    // This is the object that receives interactions from clients.
    private final IBinder mBinder = new LocalBinder();

    @Override
    public void onDestroy() {
        removeAllNotification();
        Log.i("WonderlandMainActivity", "notifyService service destroy");
    }
    /**
     * time is an absolute epoch-millisecond time, not a delay. A time at or before now
     * starts no thread. Each call adds its own thread, so a repeated call schedules a duplicate.
     */
    public void setNotification(String message, long time) throws Exception {
        Date date = new Date();
        if (time - date.getTime() > 0) {
            Log.i("WonderlandMainActivity", "notifyService call start thread");
            NotifyThread r = new NotifyThread(this, message, time);

            Thread t = new Thread(r);
            _allThread.add(t);
            t.start();
        }
    }

    /**
     * Each sleeping NotifyThread returns on interrupt without posting. Clearing the list leaves
     * later calls starting from empty.
     */
    public void removeAllNotification() {
        Log.i("WonderlandMainActivity", "notifyService remove all");
        
        for (int i = 0; i < _allThread.size(); i++) {
            Thread t = _allThread.get(i);
            t.interrupt();
        }
        
        _allThread.clear();
    }

}
