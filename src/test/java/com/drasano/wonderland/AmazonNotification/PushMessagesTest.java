/*
 * Robolectric tests of push messaging. They cover ADM registration reaching a local PushServer,
 * ADM data messages handled while the game is paused or in front, GCM broadcasts, and
 * HttpRequest's request chaining and query encoding. A message is delivered by broadcasting the
 * ADM receive intent. The test then finds the service intent that the app's receiver started and
 * runs ADMMessageHandler on it by hand. The handler's missed-message count is static and survives
 * between tests, so each test resets it first.
 */
package com.drasano.wonderland.AmazonNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.amazon.device.messaging.ADM;
import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.drasano.wonderland.Game;
import com.drasano.wonderland.PushServer;
import com.drasano.wonderland.R;
import com.drasano.wonderland.appUtils.ShadowJavaStatsTracker2CppJni;
import com.drasano.wonderland.utils.http.HttpRequest;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow counts the notifications posted through the system NotificationManager.
     */
    private final ShadowNotificationManager tray =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    private final String endpoint = app.getString(R.string.amazon_notification_endpoint);
    private PushServer server;

    @Before
    public void start() throws Exception {
        // Reading the most recent missed message sets the count back to zero, as the background
        // test confirms.
        ADMMessageHandler.getMostRecentMissedMessage();
        // A new server per test, stopped in stop(), so registrations never carry over.
        server = new PushServer(endpoint);
    }

    @After
    public void stop() {
        server.stop();
    }

    // runs ADMMessageHandler on the intent that the app's MessageAlertReceiver started it with
    private void handle(final String admAction) throws InterruptedException {
        // Idling lets the receiver start its service. Other started services, such as
        // NotifyService, are skipped until the wanted action turns up.
        Game.idle();
        Intent started = shadowOf(app).getNextStartedService();
        while (!admAction.equals(started.getAction())) {
            started = shadowOf(app).getNextStartedService();
        }
        final ServiceController<ADMMessageHandler> handler =
                Robolectric.buildService(ADMMessageHandler.class, started).create().startCommand(0, 1);
        // The handler finishes its work on another thread and then stops itself; waiting for that
        // keeps the asserts after the work.
        Game.await("ADM intent handled", () -> shadowOf(handler.get()).isStoppedBySelf());
        Game.idle();
    }

    // ADM delivers a data message, with the MD5 in Base64 of its sorted pairs or a wrong one
    private void deliver(final String text, final boolean rightChecksum) throws Exception {
        // Matches ADMSampleMD5ChecksumCalculator: pairs sorted by key, so "level" comes before
        // "message", giving "level:3,message:Your energy is full".
        final String md5 = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5")
                .digest(("level:3,message:" + text).getBytes(StandardCharsets.UTF_8)));
        app.sendBroadcast(new Intent(ADMMessageHandlerBase.ACTION_RECEIVE).addCategory(app.getPackageName())
                .putExtra("message", text).putExtra("level", "3").putExtra("adm_message_md5", rightChecksum ? md5 : "x"));
        handle(ADMMessageHandlerBase.ACTION_RECEIVE);
    }

    @Test
    public void registrationReachesThePushServer() throws Exception {
        // A fixed ANDROID_ID makes getUDID, and so the gudid sent, predictable.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        Game.launch(null);
        // Runs the handler on the registration intent that startRegister in onCreate produced.
        handle(ADMMessageHandlerBase.ACTION_REGISTRATION);

        // The registration is sent over HTTP off the main thread, hence the wait.
        Game.await("registration received", () -> !server.registrations.isEmpty());
        final Map<String, String> registration = server.registrations.get(0);
        assertEquals(app.getString(R.string.sw_app_id), registration.get("appid"));
        assertEquals("0123456789abcdef", registration.get("gudid"));
        assertEquals(new ADM(app).getRegistrationId(), registration.get("token"));
    }

    @Test
    public void aMessageInTheBackgroundIsPostedEvenWithAWrongChecksum() throws Exception {
        // Paused, so inBackground is true and the activity's receiver is unregistered.
        Game.launch(null).pause();

        deliver("Your energy is full", true);
        assertTrue(ShadowLog.getLogsForTag("verifyMD5Checksum").isEmpty());
        deliver("A gift is waiting", false);
        // A wrong checksum is logged once under its tag, yet the message is still posted.
        assertEquals(1, ShadowLog.getLogsForTag("verifyMD5Checksum").size());

        assertEquals(2, tray.size());
        assertEquals("Your energy is full", Game.text(tray.getNotification(1)));
        assertEquals("A gift is waiting", Game.text(tray.getNotification(2)));
        // Tapping the notification opens the activity with the message in the remoteNotification
        // extra, which trackNotification reads.
        assertEquals("A gift is waiting", Game.tapIntent(tray.getNotification(2)).getStringExtra("remoteNotification"));
        // Both background messages count as missed; reading the latest one resets the count.
        assertEquals(2, ADMMessageHandler.getNumberOfMissedMessages());
        assertEquals("A gift is waiting", ADMMessageHandler.getMostRecentMissedMessage());
        assertEquals(0, ADMMessageHandler.getNumberOfMissedMessages());
    }

    @Test
    public void aMessageInFrontGoesToTheGame() throws Exception {
        Game.launch(null);

        deliver("Your energy is full", true);

        // The resumed activity's receiver passes the message to native code, and nothing is
        // posted.
        assertEquals(Arrays.asList("trackRemoteNotification Your energy is full"), ShadowJavaStatsTracker2CppJni.received);
        assertEquals(0, tray.size());
    }

    /**
     * send_error and deleted_messages post nothing, while a message with no type posts one
     * notification. All three are sent as ordered broadcasts, to read the result code the app
     * leaves on each.
     */
    @Test
    public void gcmMessagesArePostedButNotErrorsOrDeletions() {
        final List<Integer> resultCodes = new ArrayList<>();
        final BroadcastReceiver result = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                resultCodes.add(getResultCode());
            }
        };
        for (final String type : new String[] {"send_error", "deleted_messages", null}) {
            app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                    .putExtra("message", "From GCM").putExtra("message_type", type), null, result, null, 0, null, null);
            Game.idle();
            assertEquals(type == null ? 1 : 0, tray.size());
        }

        assertEquals("From GCM", Game.text(tray.getAllNotifications().get(0)));
        // The broadcasts start with code 0, so RESULT_OK three times means the app's receiver set
        // it for each type, ignored ones included.
        assertEquals(Arrays.asList(Activity.RESULT_OK, Activity.RESULT_OK, Activity.RESULT_OK), resultCodes);
    }

    @Test
    public void aFailingRequestDoesNotStopTheNext() throws Exception {
        // Port 1 refuses the first request, and the second still reaches the server; get waits
        // five seconds at most.
        new HttpRequest().execute("http://localhost:1/refused", "http://" + endpoint + "?token=second").get(5, TimeUnit.SECONDS);

        assertEquals("second", server.registrations.get(0).get("token"));
    }

    @Test
    public void buildQueryEncodesValuesAsUtf8() {
        final HashMap<String, String> info = new HashMap<>();
        info.put("name", "a b&\u00fc");

        // The space becomes "+", "&" becomes %26, and ü becomes its two UTF-8 bytes, %C3%BC.
        assertEquals("name=a+b%26%C3%BC", HttpRequest.buildQuery(info));
        assertNull(HttpRequest.buildQuery(null));
    }
}
