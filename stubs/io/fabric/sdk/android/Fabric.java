// Stand-in for io.fabric.sdk.android.Fabric of the Fabric SDK (crash reporting).
// It is a stand-in because Fabric was shut down and cannot be had here; nothing is started or reported.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Starts nothing. The real with(Context, Kit...) sets up the given kits.
 */
public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
