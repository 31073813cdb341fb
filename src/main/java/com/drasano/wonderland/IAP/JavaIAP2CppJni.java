/*
 * Declares native entry points into C++ purchase code. Three callbacks report a failed
 * transaction, a completed one, and loaded product info. The getters fetch app IDs, public keys
 * and verification URLs for Google Play and Amazon.
 */
package com.drasano.wonderland.IAP;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class JavaIAP2CppJni {

public static native void failedTransaction(int code);
public static native void completeTransaction(String message);
public static native void iapLoaded(HashMap<String, LinkedHashMap<String, String>> infoMap);
public static native String getGooglePlayAppID();
public static native String getGooglePlayPublicKey();
public static native String getGooglePlayVerificationURL();
public static native String getAmazonAppID();
public static native String getAmazonPublicKey();
public static native String getAmazonVerificationURL();
}
