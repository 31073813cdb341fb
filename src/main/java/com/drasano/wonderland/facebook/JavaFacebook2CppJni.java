/*
 * Native callbacks that report Facebook login progress and its token to C++ code. They also report
 * whether page-like checks and friend invites succeeded or failed.
 */
package com.drasano.wonderland.facebook;

public class JavaFacebook2CppJni {

public static native void fbLoginLoading();
public static native void fbLoginCompleted(String token);
public static native void fbCheckPageLikesCompleted();
public static native void fbCheckPageLikesFailed();
public static native void fbInviteFriendCompleted();
public static native void fbInviteFriendFailed();
}
