/*
 * Home screen that wires each button to its site's screen and forwards a link shared from another
 * app to the matching screen. Its static fields hold state that the other screens read: the
 * preferences, the queued download ids and the interstitial ads with their counter. onCreate must
 * run before any screen that uses sharedPref or the ads, because that is where they are created.
 */
package com.talretix.tube_ark;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import a.Utils;

import b.FacebookAds;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.ArrayList;

/**
 * Home screen: opens each screen, and hands a link shared into the app to its site's screen. It
 * also holds the state that the screens share.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Set in onCreate from the preferences named after the app name; null until then.
     */
    static SharedPreferences sharedPref;
    /**
     * Ids of the downloads queued by any screen, read by the queue screen.
     */
    static ArrayList<Long> downloadid = new ArrayList<>();
    /**
     * Screen openings since the last interstitial; one is shown when this reaches adsInterDisplay.
     */
    static int counter = 0;
    static int adsInterDisplay = 3;
    static InterstitialAd mInterstitialAd;
    static StartAppAd startAppAd;
    static com.facebook.ads.InterstitialAd interstitialAdFB;

    /**
     * Loads a fresh AdMob interstitial into the shared instance; mInterstitialAd must already
     * exist, and onCreate creates it before the first call.
     */
    static void requestNewInterstitial() {
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set before anything else so that screens started from here, including one opened by a
        // shared link, find the preferences ready.
        sharedPref = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("admob-interstitial");
        requestNewInterstitial();
        startAppAd = new StartAppAd(this);
        interstitialAdFB = new com.facebook.ads.InterstitialAd(this, FacebookAds.placementId);
        interstitialAdFB.loadAd();

        open(R.id.home_instagram, tube_video_downloader_instaapi.class);
        open(R.id.home_stories, tube_video_downloader_getaway.class);
        open(R.id.home_twitter, tube_video_downloader_tweetapi.class);
        open(R.id.home_tumblr, tube_video_downloader_tumblr.class);
        open(R.id.home_vine, vine.class);
        open(R.id.home_dailymotion, tube_video_downloader_dailymotion.class);
        open(R.id.home_pinterest, pinterest.class);
        open(R.id.home_keek, keek.class);
        open(R.id.home_status, tube_video_downloader_whatsappapi.class);
        open(R.id.home_downloads, recyclerview.class);
        open(R.id.home_queue, tube_video_downloader_queue.class);

        // Only a text share is handled; any other launch just shows the buttons.
        if (Intent.ACTION_SEND.equals(getIntent().getAction()) && getIntent().hasExtra(Intent.EXTRA_TEXT)) {
            String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
            Class<?> screen = screenFor(text);
            if (screen != null) {
                startActivity(new Intent(this, screen).putExtra("sharedurl", Utils.firstMatch(text, "(http(s)?:\\/\\/[^\\s\"']+)")));
            }
        }
    }

    /**
     * Each tap starts a new instance of the given screen class.
     */
    void open(int id, final Class<?> screen) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }

    /**
     * The screen for a shared link's site, matched by the same site names that the screens use.
     */
    static Class<?> screenFor(String link) {
        // Checks run in this order and the first substring hit wins, so a link naming two sites
        // goes to the earlier one; an unmatched link gives null and the caller opens nothing.
        if (link.contains("instagram.com")) return tube_video_downloader_instaapi.class;
        if (link.contains("twitter.com")) return tube_video_downloader_tweetapi.class;
        if (link.contains("tube_video_downloader_8")) return tube_video_downloader_tumblr.class;
        if (link.contains("vine.co")) return vine.class;
        if (link.contains("tube_video_downloader_3")) return tube_video_downloader_dailymotion.class;
        if (link.contains("pinterest")) return pinterest.class;
        if (link.contains("keek")) return keek.class;
        return null;
    }
}
