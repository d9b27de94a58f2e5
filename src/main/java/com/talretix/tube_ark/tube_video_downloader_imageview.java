/*
 * Shows the image URL from the "src" extra through Picasso, under an ad banner picked by the
 * dis_Ads resource with the same three-way choice as the GIF screen. The up button closes the
 * screen. A missing extra only shows a toast, and exceptions while starting the load are swallowed
 * without a message.
 */
package com.talretix.tube_ark;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import b.AdMobBanner;
import b.FacebookAds;
import b.StartApp;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.squareup.picasso.Picasso;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class tube_video_downloader_imageview extends AppCompatActivity {
    ImageView imageView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tube_video_downloader_imageview);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        LinearLayout adcontainer = (LinearLayout) findViewById(R.id.adcontainer);
        // "1", "2" and "3" each select one ad SDK, and any other value shows no banner. Each SDK's
        // failures are caught, so the image below still loads.
        if (getResources().getString(R.string.dis_Ads).toLowerCase().equals("1")) {
            AdMobBanner.show(this, adcontainer);

        } else if (getResources().getString(R.string.dis_Ads).toLowerCase().equals("2")) {
            try {
                StartAppSDK.init(this, StartApp.appId, true);
                adcontainer.addView(new Banner(this));

            } catch (Exception e) {
                e.getStackTrace();
            }
        } else if (getResources().getString(R.string.dis_Ads).toLowerCase().equals("3")) {
            try {
                AdView adView = new AdView(this, FacebookAds.placementId, AdSize.BANNER_320_50);
                adcontainer.addView(adView);
                adView.loadAd();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }


        imageView = (ImageView) findViewById(R.id.imageToload);
        try {
            // Picasso loads asynchronously and fills imageView when the bitmap is ready. An empty
            // URL makes load throw, which the catch ignores.
            if (getIntent().hasExtra("src")) {
                Picasso.with(this)
                        .load(getIntent().getStringExtra("src"))
                        .into(imageView);

            } else {
                Toast.makeText(tube_video_downloader_imageview.this, "ops. nothing to show here!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home/up closes the screen; any other item is handled by the superclass, and its result
        // is returned.
        boolean retValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }
}
