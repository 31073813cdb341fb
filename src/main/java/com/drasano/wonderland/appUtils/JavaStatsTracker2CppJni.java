/*
 * Native calls that report an uncaught exception and local or remote notification values to C++
 * tracking code.
 */
package com.drasano.wonderland.appUtils;

public class JavaStatsTracker2CppJni {

public static native void trackUncaughtException();
public static native void trackLocalNotification(String value);
public static native void trackRemoteNotification(String value);
}
