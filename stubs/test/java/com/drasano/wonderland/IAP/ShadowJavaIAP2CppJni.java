// Stand-in for the native game (not in this repository): a Robolectric shadow of the purchase
// bridge that records and logs what the game receives.
package com.drasano.wonderland.IAP;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JavaIAP2CppJni.class)
public class ShadowJavaIAP2CppJni {

    /** What the game received, in order, as "call argument". */
    public static final List<String> received = new ArrayList<>();

    @Implementation
    protected static void failedTransaction(final int code) {
        record("failedTransaction " + code);
    }

    @Implementation
    protected static void completeTransaction(final String message) {
        record("completeTransaction " + message);
    }

    @Implementation
    protected static void iapLoaded(final HashMap<String, LinkedHashMap<String, String>> infoMap) {
        record("iapLoaded " + infoMap);
    }

    private static void record(final String call) {
        Log.i("NativeGame", call);
        received.add(call);
    }
}
