/*
 * Checks that a fresh launch leaves the activity resumed, with the engine's GL view as its first
 * content child, the static instance set and IAPAmazon present. Also checks that notification text
 * reaches native code, both from the launch intent and from a later intent, in that order.
 */
package com.drasano.wonderland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.drasano.wonderland.AmazonBilling.IAPAmazon;
import com.drasano.wonderland.appUtils.ShadowJavaStatsTracker2CppJni;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WonderlandMainActivityTest {

    @Test
    public void startsWithTheEngineViewAndPurchases() {
        final WonderlandMainActivity activity = Game.launch(null).get();

        assertTrue(activity.isResumed());
        final ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(Cocos2dxGLSurfaceView.getInstance(), content.getChildAt(0));
        assertSame(activity, WonderlandMainActivity.getInstance());
        assertNotNull(IAPAmazon.getInstance());
    }

    @Test
    public void opensNotificationsForTheGame() {
        final Intent local = new Intent(RuntimeEnvironment.getApplication(), WonderlandMainActivity.class)
                .putExtra("localNotification", "come back");
        // The launch intent passes through onCreate and the new one through onNewIntent, which
        // gives the expected order local, then remote.
        Game.launch(local).newIntent(new Intent().putExtra("remoteNotification", "new level"));

        assertEquals(Arrays.asList("trackLocalNotification come back", "trackRemoteNotification new level"),
                ShadowJavaStatsTracker2CppJni.received);
    }
}
