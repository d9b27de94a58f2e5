// Stand-in for the StartApp SDK class com.startapp.android.publish.ads.banner.Banner (ad services are not rebuilt here):
// a small grey box labelled "Ad"; nothing is fetched.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class Banner extends TextView {
    public Banner(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }
}
