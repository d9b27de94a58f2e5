/*
 * Shows the media items in instagram.userResults as a three-column grid and lets the user download
 * all of them at once. onCreate places a banner from the ad provider chosen by the ads string
 * resource and advances the interstitial counter held in MainActivity. It then takes the shared
 * result list, titles the screen after the first item's username, and either passes the list to
 * loadUserData or shows a dialog when the list is empty. The download-all button wraps each item's
 * URL in a downloadTask behind a storage PermissionRequest, and each task looks up the target
 * folder through mBaseFolderPath when it runs.
 */
package com.talretix.tube_ark;

import a.Downloads;
import a.Links;
import a.PermissionRequest;
import a.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import b.FacebookAds;
import b.StartApp;

import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdSize;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class userData extends AppCompatActivity {
    /**
     * Request code passed with every storage PermissionRequest in this file and in userDataa, so
     * both screens use the same value.
     */
    static int CODE_REQUEST_PERMISSION_STORAGE = 1213;
    /**
     * Static. onCreate must assign it before loadUserData runs, because loadUserData sets the
     * adapter on this field rather than finding the view through its activity argument.
     */
    static RecyclerView mRecyclerView;
    PermissionRequest mPermission;
    /**
     * After onCreate this is the same list object as instagram.userResults, not a copy, so the
     * grid and the bulk download both see later changes to that static list.
     */
    ArrayList<instagram.usermapdata> userdataarr;
    LinearLayout downloadall;

    /**
     * Builds a new adapter over items on each call, replacing any earlier one.
     */
    void loadUserData(Activity activity, ArrayList<instagram.usermapdata> items) {
        RecyclerView.Adapter adapter = new userDataa(activity, items);
        mRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the download folder after making sure it exists. A stored value under the
     * defFolderPath key other than "DEFAULT" is used as is, and a missing key also reads as
     * "DEFAULT". Otherwise the path is external storage, a separator and the folder string, and it
     * is written back so later calls take the first branch. mkdir creates only the last directory
     * level, and its result is not checked before the path is returned.
     */
    String mBaseFolderPath() {
        String path;
        if (!MainActivity.sharedPref.getString(getResources().getString(R.string.defFolderPath), "DEFAULT").equals("DEFAULT")) {
            path = MainActivity.sharedPref.getString(getResources().getString(R.string.defFolderPath), "DEFAULT");
            if (!new File(path).exists()) {
                new File(path).mkdir();
            }
        } else {
            path = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.folder);
            if (!new File(path).exists()) {
                new File(path).mkdir();
            }
            SharedPreferences.Editor editor = MainActivity.sharedPref.edit();
            editor.putString(getResources().getString(R.string.defFolderPath), path);
            editor.apply();
        }
        return path;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instadata);

        // The ads string picks the provider: "1" AdMob, "2" StartApp, "3" Facebook Audience
        // Network. Any other value shows no banner and also skips the interstitial block below.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            try {
                Random rand = new Random();
                switch (rand.nextInt(2)) {
                    case 0:
                        b.AdMobBanner.show(userData.this, (LinearLayout) findViewById(R.id.banner));
                        break;
                    case 1:
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        int widthPixels = displayMetrics.widthPixels;
                        if (getResources().getString(R.string.responsivebanner).toLowerCase().equals("on")) {
                            float dpWidth = Utils.pxToDp(widthPixels, userData.this);
                            // Subtracts 70 dp and needs at least 280 dp left. A 411 dp wide screen
                            // gives 341, so the 280x150 size is used. A 320 dp screen gives 250
                            // and falls back to the default banner.
                            if (dpWidth - 70.0F >= 280.0F) {
                                b.AdMobBanner.show(userData.this, (LinearLayout) findViewById(R.id.banner), new AdSize(280, 150));
                            } else {
                                b.AdMobBanner.show(userData.this, (LinearLayout) findViewById(R.id.banner));
                            }
                        } else {
                            b.AdMobBanner.show(userData.this, (LinearLayout) findViewById(R.id.banner));
                        }
                        break;

                }
            } catch (Exception e) {
                try {
                    b.AdMobBanner.show(userData.this, (LinearLayout) findViewById(R.id.banner));
                } catch (Exception e2) {
                    e2.getStackTrace();
                }
            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            try {
                StartAppSDK.init(this, StartApp.appId, true);
                LinearLayout bannerlayout = (LinearLayout) findViewById(R.id.banner);
                final Banner banner = new Banner(this);
                bannerlayout.addView(banner);
            } catch (Exception e) {
                e.getStackTrace();
            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
            try {
                LinearLayout bannerlayout = (LinearLayout) findViewById(R.id.banner);
                AdView adView = new AdView(this, FacebookAds.placementId, com.facebook.ads.AdSize.BANNER_320_50);
                bannerlayout.addView(adView);
                adView.loadAd();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        // Interstitial pacing through the static MainActivity.counter. Each opening increments it
        // until it equals adsInterDisplay. Then, if an ad is ready, it is shown and the counter is
        // reset. If not, a load is started and the counter stays at the limit, so the next opening
        // tries again. With adsInterDisplay 3 and counter 0, openings one to three raise it to 3
        // and the fourth shows the ad.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            if (MainActivity.counter == MainActivity.adsInterDisplay) {
                if (MainActivity.mInterstitialAd.isLoaded()) {
                    MainActivity.counter = 0;
                    MainActivity.mInterstitialAd.show();
                } else
                    MainActivity.requestNewInterstitial();
            } else {
                MainActivity.counter++;
            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            if (MainActivity.counter == MainActivity.adsInterDisplay) {
                if (MainActivity.startAppAd.isReady()) {
                    MainActivity.counter = 0;
                    MainActivity.startAppAd.showAd();
                } else {
                    MainActivity.startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC);
                }
            } else {
                MainActivity.counter++;
            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
            if (MainActivity.counter == MainActivity.adsInterDisplay) {
                if (MainActivity.interstitialAdFB.isAdLoaded()) {
                    MainActivity.counter = 0;
                    MainActivity.interstitialAdFB.show();
                } else {
                    MainActivity.interstitialAdFB.loadAd();
                }
            } else {
                MainActivity.counter++;
            }
        }
        userdataarr = instagram.userResults;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The title uses only the first item's username. An empty list leaves just "@".
            if (userdataarr.size() > 0) {
                getSupportActionBar().setTitle("@" + userdataarr.get(0).getUsername());
            } else {
                getSupportActionBar().setTitle("@");
            }
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        downloadall = (LinearLayout) findViewById(R.id.downloadall);
        mRecyclerView = (RecyclerView) findViewById(R.id.instagramdata);
        mRecyclerView.setLayoutManager(new GridLayoutManager(userData.this, 3));
        mRecyclerView.setHasFixedSize(true);
        // With no items no adapter is set, so the grid stays empty. The dialog's OK button only
        // dismisses it.
        if (userdataarr.size() > 0) {
            loadUserData(userData.this, userdataarr);
        } else {
            new AlertDialog.Builder(userData.this).setCancelable(true).setMessage("Please Try Other Users.").setPositiveButton("OK", new okListener(userData.this)).show();
        }
        // Attached even for an empty list. The listener checks the size itself and then does
        // nothing.
        downloadall.setOnClickListener(new downloadAllListener(userData.this));

    }


    /**
     * Only the up arrow is handled here: it closes the activity and consumes the event. Other
     * items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Bulk download. For each item it builds a PermissionRequest around a downloadTask for that
     * item's URL (the video URL for videos, the picture URL otherwise) and runs it against the
     * activity with the shared storage request code.
     */
    static class downloadAllListener implements View.OnClickListener {
        final userData owner;

        downloadAllListener(userData owner) {
            this.owner = owner;
        }

        public void onClick(View v) {
            if (this.owner.userdataarr.size() > 0) {
                Iterator it = this.owner.userdataarr.iterator();
                while (it.hasNext()) {
                    instagram.usermapdata usermapdata = (instagram.usermapdata) it.next();
                    String url = usermapdata.getIsVideo() ? usermapdata.getVideo() : usermapdata.getPicture();
                    Runnable task = new downloadTask(this, url);
                    // owner.mPermission is replaced on each pass, so after the loop it holds only
                    // the last item's request.
                    this.owner.mPermission = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, task, userData.CODE_REQUEST_PERMISSION_STORAGE);
                    this.owner.mPermission.run(this.owner);
                }
            }
        }

        /**
         * Deferred download of one URL. The folder is looked up through the owner's
         * mBaseFolderPath when run is called, not when the task is built, so a folder setting
         * changed in between is used.
         */
        static class downloadTask implements Runnable {
            final downloadAllListener listener;
            final String downloadLink;

            downloadTask(downloadAllListener listener, String downloadLink) {
                this.listener = listener;
                this.downloadLink = downloadLink;
            }

            public void run() {
                // The target path is the base folder and a separator, followed by Utils.newFileName() and
                // Links.extension(downloadLink) joined with nothing between them.
                MainActivity.downloadid.add(Downloads.enqueue(this.listener.owner, this.downloadLink, this.listener.owner.mBaseFolderPath() + File.separator + Utils.newFileName() + Links.extension(this.downloadLink), true));
                // Runs after the id returned by Downloads.enqueue has been added to
                // MainActivity.downloadid. With the bulk button, one toast appears for each task
                // that runs.
                Toast.makeText(this.listener.owner, "Download started ...", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Only dismisses the dialog. The activity stays open on its empty grid.
     */
    static class okListener implements DialogInterface.OnClickListener {
        final userData owner;

        okListener(userData owner) {
            this.owner = owner;
        }

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
