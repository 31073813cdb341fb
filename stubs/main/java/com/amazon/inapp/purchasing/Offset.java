// Stand-in for the Amazon in-app purchasing SDK (no registry serves it): where purchase updates
// start.
package com.amazon.inapp.purchasing;

public final class Offset {

    public static final Offset BEGINNING = new Offset();

}
