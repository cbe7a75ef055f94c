// Stand-in for com.google.android.gms.ads.AdRequest of Google Mobile Ads (AdMob).
// It is a stand-in because the ads SDK and its network cannot be had here; a request carries nothing.
package com.google.android.gms.ads;

/**
 * An empty ad request, made with its Builder.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
