/*
 * Adds an AdMob banner to a given container and starts loading an ad into it; the two-argument
 * form uses the standard banner size, and the other takes any AdSize.
 */
package b;

import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Puts an AdMob banner into a screen's ad container.
 */
public class AdMobBanner {
    static final String BANNER_UNIT_ID = "admob-banner";

    public static void show(Context context, LinearLayout container) {
        show(context, container, AdSize.BANNER);
    }

    public static void show(Context context, LinearLayout container, AdSize size) {
        AdView adView = new AdView(context);
        adView.setAdSize(size);
        adView.setAdUnitId(BANNER_UNIT_ID);
        // Each call adds a new view, so calling twice on one container shows two banners.
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
