/*
 * Passes app-level events to C++, namely a promo code query, a memory warning and exit. It also
 * reads two config strings back from C++.
 */
package com.drasano.wonderland.appUtils;

public class JavaAppUtils2CppJni {

	public static native void setPromoCodeQuery(String value);
	
	public static native void doReceiveMemoryWarning();
	public static native void doExit();
	
	public static native String getKConfigDeviceManufacturerAmazon();
	public static native String getkConfigFBFanPageID();
}
