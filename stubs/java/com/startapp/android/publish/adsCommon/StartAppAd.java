// Stand-in for the StartApp SDK class com.startapp.android.publish.adsCommon.StartAppAd (ad services are not rebuilt here):
// ready after loadAd; showAd() shows nothing and clears that.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {
    public enum AdMode { AUTOMATIC }

    private boolean ready;

    public StartAppAd(Context context) {
    }

    public void loadAd(AdMode adMode) {
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        ready = false;
    }
}
