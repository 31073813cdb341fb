/*
 * Handles Amazon Device Messaging pushes, and the nested receiver routes each intent to this
 * service. Each message gets an MD5 check and is then either posted as a system notification or
 * broadcast inside the app, depending on the static inBackground flag. Static fields keep the
 * latest missed message and a count for the app to read back. On registration, the device's token
 * is sent to the server as a query string.
 */
package com.drasano.wonderland.AmazonNotification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.drasano.wonderland.R;
import com.drasano.wonderland.WonderlandMainActivity;
import com.drasano.wonderland.utils.http.HttpRequest;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ADMMessageHandler extends ADMMessageHandlerBase {

    /**
     * Only the latest background message is kept; each new one overwrites the previous.
     */
    private static String savedMessage = null;
    private static int numberOfMissedMessages = 0;
    /**
     * This is public and static, so any class can switch between notifying and broadcasting. It
     * starts as true, so messages become notifications until something sets it false.
     */
    public static boolean inBackground = true;

    /**
     * Binds incoming ADM intents to this handler class.
     */
    public static class MessageAlertReceiver extends ADMMessageReceiver {
        public MessageAlertReceiver() {
            super(ADMMessageHandler.class);
        }
    }

    public ADMMessageHandler() {
        super(ADMMessageHandler.class.getName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    // The payload arrives as plain data extras; the text is read from the "message" extra.
    // In the background a notification is posted, otherwise the message is broadcast to the app.
    @Override
    protected void onMessage(final Intent intent) {
        Log.i("onMessage", "received a message");
        final String msgKey = getString(R.string.json_data_msg_key);
        final String intentAction = getString(R.string.intent_msg_action);
        Bundle extras = intent.getExtras();
        // A mismatch is only logged, and the message is processed either way.
        verifyMD5Checksum(extras);
        String msg = extras.getString("message");
        if (inBackground) {
        	postNotification(msg);
        }
        else {
        	final String msgCategory = getString(R.string.intent_msg_category);
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(intentAction);
            broadcastIntent.addCategory(msgCategory);
            broadcastIntent.putExtra(msgKey, msg);
            sendBroadcast(broadcastIntent);
        }        
    }

    private void postNotification(String msg) {
        savedMessage = msg;
        // The counter doubles as the notification id, so each missed message gets its own
        // notification. For example, the third gets id 3. After getMostRecentMissedMessage resets
        // the counter to 0, ids start again at 1 and replace older notifications with the same id.
        numberOfMissedMessages ++;
        
        Context ctx = getApplicationContext();
        ApplicationInfo info = ctx.getApplicationInfo();
        NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        
        // create intent from this handler to the top of the app,
        // with a back stack built through TaskStackBuilder
        Intent notificationIntent = new Intent(ctx, WonderlandMainActivity.class);
        notificationIntent.putExtra("remoteNotification", msg);
        // With these flags, an existing main activity on top of the task receives the intent
        // instead of a new copy being stacked.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
        stackBuilder.addParentStack(WonderlandMainActivity.class);
        stackBuilder.addNextIntent(notificationIntent);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras. Tapping any of the notifications then delivers the most recent msg.
        PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        // create the notification
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx)
                .setSmallIcon(info.icon)
                .setContentTitle(ctx.getPackageManager().getApplicationLabel(info))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg)
                .setAutoCancel(true);

        mBuilder.setContentIntent(contentIntent);
        
        // send it to the notification manager
        mNotificationManager.notify(numberOfMissedMessages, mBuilder.build());
                
        Log.d(LOG_TAG, "postNotification");
    }
    
    /**
     * Reading resets the count but keeps the saved message, so a second call returns the same text
     * with the count at 0.
     */
    public static String getMostRecentMissedMessage() {
        numberOfMissedMessages = 0;
        return savedMessage;
    }
    
    public static int getNumberOfMissedMessages() {
        return numberOfMissedMessages;
    }
    
    public static String LOG_TAG = "ADMservice";
    
    private void verifyMD5Checksum(final Bundle extras) {
        final String consolidationKey = getString(R.string.json_data_consolidation_key);
        final Set<String> extrasKeySet = extras.keySet();
        final Map<String, String> extrasHashMap = new HashMap<String, String>();
        for (final String key : extrasKeySet) {
            // The checksum key itself and the consolidation key are left out, so the MD5 covers
            // only the other data extras.
            if (!(key.equals("adm_message_md5") || key.equals(consolidationKey))) {
                extrasHashMap.put(key, extras.getString(key));
            }
        }
        final ADMSampleMD5ChecksumCalculator checksumCalculator = new ADMSampleMD5ChecksumCalculator();
        final String md5 = checksumCalculator.calculateChecksum(extrasHashMap);
        final String admMd5 = extras.getString("adm_message_md5");
        // Both values are trimmed before comparing, so surrounding whitespace does not cause a
        // mismatch.
        if (!admMd5.trim().equals(md5.trim())) {
            Log.w("verifyMD5Checksum",
                    "SampleADMMessageHandler:onMessage MD5 checksum verification failure. Message received with errors");
        }
    }

    @Override
    protected void onRegistrationError(final String string) {
        Log.e("onRegistrationError", " failed reg id :" + string);

    }

    @Override
    protected void onRegistered(final String registrationId) {

        Log.i("onRegistered", " success reg id :" + registrationId);

        try {
        	final HashMap<String, String> params = new HashMap<String, String>();

        	params.put("appid", getString(R.string.sw_app_id)); 
        	// The cast is there because getUDID is declared on WonderlandMainActivity, not on the
        	// type getInstance returns.
        	params.put("gudid", ((WonderlandMainActivity)WonderlandMainActivity.getInstance()).getUDID());
        	params.put("token", registrationId); 

        	// query string built from the app id, device id and registration token
        	final String queryString = HttpRequest.buildQuery(params);

        	// endpoint = protocol + host/path (querystring is after the "?")
        	final String urlString = new URI(getString(R.string.amazon_notification_protocol), null, "//" + getString(R.string.amazon_notification_endpoint), queryString, null).toASCIIString();

        	// The result of the request is not checked here.
        	new HttpRequest().execute(urlString);
        	}
        catch (URISyntaxException ex) {
        	}
    }

    @Override
    protected void onUnregistered(final String registrationId) {
        Log.i("onUnregistered", " unreg id :" + registrationId);

    }

}
