// Stand-in for com.google.android.gms.ads.AdListener of Google Mobile Ads (AdMob).
// It is a stand-in because the ads SDK and its network cannot be had here.
package com.google.android.gms.ads;

/**
 * Ad events. Only onAdLoaded exists; the stand-in never calls it, since no ad loads here.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }
}
