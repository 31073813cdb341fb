/*
 * Native callbacks that tell C++ code which of an alert's two buttons was pressed.
 */
package com.drasano.wonderland.alertDialog;

public class JavaAlertView2CppJni {

public static native void doLeftButton();
public static native void doRightButton();
}
