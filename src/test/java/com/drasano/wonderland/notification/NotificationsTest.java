/*
 * Robolectric tests of the local-notification schedule, which is kept in the "notification_array"
 * shared preferences: notification_size counts the entries, and each index i holds
 * notification_msg_i and notification_time_i as epoch milliseconds. Two tests schedule or remove
 * messages through WonderlandMainActivity after Game.launch. The third writes the preferences by
 * hand and then creates NotifyService. Each test then checks the shadow notification tray and the
 * stored count in real time.
 */
package com.drasano.wonderland.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.drasano.wonderland.Game;
import com.drasano.wonderland.WonderlandMainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The tray's size and getAllNotifications show what has been posted so far.
     */
    private final ShadowNotificationManager tray =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    private final SharedPreferences schedule = app.getSharedPreferences("notification_array", Context.MODE_MULTI_PROCESS);

    @Test
    public void scheduledNotificationsArePostedAtTheirTimes() throws Exception {
        Game.launch(null);
        final long now = System.currentTimeMillis();

        // The due times are 1.2 s and 2.5 s past wall-clock now, so both are still in the future
        // when stored.
        WonderlandMainActivity.setNotification("Your crops are ready", now + 1200);
        WonderlandMainActivity.setNotification("Come back to play", now + 2500);

        // Both entries must be stored before either one is due.
        assertEquals(2, schedule.getInt("notification_size", 0));
        Game.await("both posted", () -> tray.size() == 2);
        final List<String> texts = new ArrayList<>();
        for (final Notification notification : tray.getAllNotifications()) {
            texts.add(Game.text(notification));
            // The tap intent is checked for the later message only; its localNotification extra
            // must carry the message text.
            if (Game.text(notification).equals("Come back to play")) {
                assertEquals("Come back to play", Game.tapIntent(notification).getStringExtra("localNotification"));
            }
        }
        // containsAll is used because the order of the tray is not asserted.
        assertTrue(texts.containsAll(Arrays.asList("Your crops are ready", "Come back to play")));
    }

    @Test
    public void removedNotificationsAreNeverPosted() throws Exception {
        Game.launch(null);
        WonderlandMainActivity.setNotification("Your crops are ready", System.currentTimeMillis() + 1200);

        // The removal runs well before the 1200 ms due time.
        WonderlandMainActivity.removeAllNotification();

        // Waiting 2000 ms passes that due time, so a message that survived removal would have been
        // posted by now.
        Thread.sleep(2000);
        Game.idle();
        assertEquals(0, tray.size());
        // Removal must also reset the stored count.
        assertEquals(0, schedule.getInt("notification_size", 0));
    }

    @Test
    public void aRestartedServiceReloadsTheScheduleButNotPastTimes() throws Exception {
        final long now = System.currentTimeMillis();
        // This seeds one entry that is 1 s overdue and one that is 1.2 s ahead; commit writes them
        // at once, so the service reads both.
        schedule.edit().putInt("notification_size", 2)
                .putString("notification_msg_0", "Too late").putLong("notification_time_0", now - 1000)
                .putString("notification_msg_1", "Your crops are ready").putLong("notification_time_1", now + 1200)
                .commit();

        // The service is created without Game.launch, so only the reloaded schedule can post
        // anything.
        Robolectric.buildService(NotifyService.class).create();

        Game.await("reloaded one posted", () -> tray.size() > 0);
        // The extra 200 ms gives a wrongly posted past entry time to appear before the test
        // asserts that exactly one was posted.
        Thread.sleep(200);
        assertEquals(1, tray.size());
        assertEquals("Your crops are ready", Game.text(tray.getAllNotifications().get(0)));
    }
}
