// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.InterstitialAd (ad services are not rebuilt here):
// loaded after loadAd; show() shows nothing and clears that.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
