// Stand-in for com.crashlytics.android.Crashlytics, the crash-reporting kit of the Fabric SDK.
// It is a stand-in because Fabric was shut down and cannot be had here; it reports nothing.
package com.crashlytics.android;

/**
 * The kit handed to Fabric.with. It holds and does nothing.
 */
public class Crashlytics {

    public Crashlytics() {
    }
}
