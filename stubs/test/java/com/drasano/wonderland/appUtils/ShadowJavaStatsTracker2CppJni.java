// Stand-in for the native game (not in this repository): a Robolectric shadow of the tracking
// bridge that records and logs the opened notifications that the game receives.
package com.drasano.wonderland.appUtils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JavaStatsTracker2CppJni.class)
public class ShadowJavaStatsTracker2CppJni {

    /** What the game received, in order, as "call argument". */
    public static final List<String> received = new ArrayList<>();

    @Implementation
    protected static void trackLocalNotification(final String value) {
        record("trackLocalNotification " + value);
    }

    @Implementation
    protected static void trackRemoteNotification(final String value) {
        record("trackRemoteNotification " + value);
    }

    private static void record(final String call) {
        Log.i("NativeGame", call);
        received.add(call);
    }
}
