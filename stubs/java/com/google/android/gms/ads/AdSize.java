// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdSize (ad services are not rebuilt here).
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    public AdSize(int width, int height) {
    }
}
