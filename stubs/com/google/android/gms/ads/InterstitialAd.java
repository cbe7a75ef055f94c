// Stand-in for com.google.android.gms.ads.InterstitialAd of Google Mobile Ads (AdMob, before 20.0.0).
// It is a stand-in because the ads SDK and its network cannot be had here: no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad that never loads. loadAd only records the request, so the listener's onAdLoaded
 * is never called and show() has nothing to show.
 */
public class InterstitialAd {

    /** Ad unit id of the latest loadAd call, for tests to observe the stand-in. */
    public static String lastAdUnitId;

    /** Number of loadAd calls in this process, for tests to observe the stand-in. */
    public static int requestCount;

    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
        lastAdUnitId = adUnitId;
        requestCount++;
    }

    public void show() {
    }
}
