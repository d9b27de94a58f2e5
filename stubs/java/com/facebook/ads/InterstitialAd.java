// Stand-in for the Facebook Audience Network class com.facebook.ads.InterstitialAd (ad services are not rebuilt here):
// loaded after loadAd; show() shows nothing and clears that.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
        loaded = true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
