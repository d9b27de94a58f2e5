/*
 * Shows a GIF in a GifImageView under an ad banner chosen by the dis_Ads string resource: "1", "2"
 * or "3" picks one of three ad SDKs, and any other value adds no banner. The GIF comes from a
 * "gif" extra holding a file path or file URI, or from an ACTION_VIEW intent whose type starts
 * with "image/", whose data URI is shown as is. For a "gif" extra on Android 7 and later, the file
 * is turned into a FileProvider content URI. The action bar title is the file name up to ".gif",
 * or "playing ..." when no name is found.
 */
package com.talretix.tube_ark;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import b.AdMobBanner;
import b.FacebookAds;
import b.StartApp;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;


public class tube_video_downloader_gifanimate extends AppCompatActivity {
    GifImageView gifView;
    String title = "playing ...";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tube_video_downloader_gifanimate);
        LinearLayout adcontainer = (LinearLayout) findViewById(R.id.adcontainer);
        if (getResources().getString(R.string.dis_Ads).toLowerCase().equals("1")) {
            AdMobBanner.show(this, adcontainer);

        } else if (getResources().getString(R.string.dis_Ads).toLowerCase().equals("2")) {
            try {
                // The StartApp SDK is initialised just before its banner is added; any failure is
                // ignored and leaves the container empty.
                StartAppSDK.init(this, StartApp.appId, true);
                adcontainer.addView(new Banner(this));

            } catch (Exception e) {
                e.getStackTrace();
            }
        } else if (getResources().getString(R.string.dis_Ads).toLowerCase().equals("3")) {
            try {
                // Looks up the same container view as adcontainer.
                LinearLayout adcontainer2 = (LinearLayout) findViewById(R.id.adcontainer);
                AdView adView = new AdView(this, FacebookAds.placementId, AdSize.BANNER_320_50);
                adcontainer2.addView(adView);
                adView.loadAd();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        try {
            if (getIntent().hasExtra("gif")) {
                title = getIntent().getStringExtra("gif").substring(getIntent().getStringExtra("gif").lastIndexOf("/") + 1);
                title = title.split("\\.gif")[0];
            }
        } catch (Exception e) {
            Toast.makeText(this, "please try again! .", Toast.LENGTH_LONG).show();
        }

        try {
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();

            // This branch runs for intents opened from outside the app. A failure while reading
            // the path leaves the earlier title, and any other exception is ignored.
            if (Intent.ACTION_VIEW.equals(action) && type != null) {
                if (type.startsWith("image/")) {
                    try {
                        title = intent.getData().getPath().substring(intent.getData().getPath().lastIndexOf("/") + 1);
                        title = title.split("\\.gif")[0];
                    } catch (Exception e) {
                    }
                    gifView = (GifImageView) findViewById(R.id.gifView);
                    gifView.setImageURI(intent.getData());
                }
            }
        } catch (Exception e) {
        }

        // Set after both title sources are tried, so the title comes from the last source that
        // succeeded.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        try {
            if (getIntent().hasExtra("gif")) {


                Uri uri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(
                            getApplicationContext(),
                            getApplicationContext().getApplicationContext().getPackageName() + ".provider",
                            new File(Uri.parse(getIntent().getStringExtra("gif")).getPath()));
                } else {
                    uri = Uri.fromFile(new File(Uri.parse(getIntent().getStringExtra("gif")).getPath()));
                }
                gifView = (GifImageView) findViewById(R.id.gifView);
                // A file outside the provider's configured paths makes getUriForFile throw, which
                // ends in the toast below.
                gifView.setImageURI(uri);
            }
        } catch (Exception e) {
            Toast.makeText(this, "please try again! .", Toast.LENGTH_LONG).show();
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home/up closes the viewer and returns true; any other item goes to the superclass.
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
