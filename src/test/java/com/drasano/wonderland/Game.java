package com.drasano.wonderland;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.drasano.wonderland.AmazonBilling.IAPAmazon;
import com.drasano.wonderland.IAP.ShadowJavaIAP2CppJni;
import com.drasano.wonderland.appUtils.ShadowJavaStatsTracker2CppJni;
import com.drasano.wonderland.notification.NotifyService;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game as Android does, from a fresh process: the activity launched with the given
 * intent, and the NotifyService that it binds handed over as Android would.
 */
public final class Game {

    public static ActivityController<WonderlandMainActivity> launch(final Intent intent) {
        IAPAmazon._instance = null;
        PurchasingManager.paid = false;
        ShadowJavaIAP2CppJni.received.clear();
        ShadowJavaStatsTracker2CppJni.received.clear();
        final Application app = RuntimeEnvironment.getApplication();
        final NotifyService notifyService = Robolectric.buildService(NotifyService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NotifyService.class),
                notifyService.onBind(null));
        final ActivityController<WonderlandMainActivity> controller =
                Robolectric.buildActivity(WonderlandMainActivity.class, intent).setup();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(final Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** The intent that a tap on the notification opens the activity with. */
    public static Intent tapIntent(final Notification notification) {
        final Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    /** Waits, at most five seconds, for what background threads do. */
    public static void await(final String what, final BooleanSupplier condition) throws InterruptedException {
        final long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }
}
