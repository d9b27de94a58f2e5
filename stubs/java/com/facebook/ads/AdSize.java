// Stand-in for the Facebook Audience Network class com.facebook.ads.AdSize (ad services are not rebuilt here).
package com.facebook.ads;

public final class AdSize {
    public static final AdSize BANNER_320_50 = new AdSize();

    private AdSize() {
    }
}
