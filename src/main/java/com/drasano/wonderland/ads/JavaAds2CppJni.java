/*
 * Bridges Java ad code to C++. One group reports what happened to an ad play: started, finished,
 * aborted, error or no inventory. Another group of calls, named per network, raises frequency
 * caps. The getters return app IDs, signatures, zone and property IDs for each ad network on
 * Android and Amazon. Only declarations are here, and the method bodies are in native code.
 */
package com.drasano.wonderland.ads;

public class JavaAds2CppJni {

public static native void onStarted();
public static native void onFinish();
public static native void onAbort();
public static native void onError();
public static native void onNoInventory();

public static native void increaseFeqCapHyprMX();
public static native void increaseFeqCapAdColony();
public static native void increaseFeqCapVungle();
public static native void increaseFeqCapApplovin();
public static native void increaseFeqCapApplovinDisplayAd();

public static native String getKConfigChartboostAmazonAppID();
public static native String getKConfigChartboostAmazonAppSign();
public static native String getKConfigChartboostAndroidAppID();
public static native String getKConfigChartboostAndroidAppSign();

public static native String getKConfigVungleID();

public static native String getKConfigAdColonyAndroidAppID();
public static native String getKConfigAdColonyAndroidZoneID();
public static native String getKConfigAdColonyAmazonAppID();
public static native String getKConfigAdColonyAmazonZoneID();

public static native String getKConfigHyprMXAndroidDistID();
public static native String getKConfigHyprMXAndroidPropID();


}
