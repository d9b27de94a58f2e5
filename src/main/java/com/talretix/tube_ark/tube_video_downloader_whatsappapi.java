/*
 * Lists the files in WhatsApp/Media/.Statuses on external storage, newest first, through
 * tube_video_downloader_whatsappAdapter, and shows the banner and interstitial ads picked by
 * ads_mode. onCreate places the banner, sets up the RecyclerView, then hands loadMedia to a
 * PermissionRequest for WRITE_EXTERNAL_STORAGE and runs it. onResume builds and runs the same
 * request again. A grant recreates the activity after 500 ms, and a denial is passed to the
 * request's onDenied. onCreate also moves the interstitial counter kept in MainActivity and shows
 * an ad when the counter reaches MainActivity.adsInterDisplay. The adapter calls loadMedia again
 * after each save, so the list is rebuilt.
 */
package com.talretix.tube_ark;

import a.PermissionRequest;
import a.Utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;

public class tube_video_downloader_whatsappapi extends AppCompatActivity
{

    private RecyclerView mRecyclerView;
    /**
     * This request code goes to PermissionRequest and is matched in onRequestPermissionsResult. Both places must
     * use the same value.
     */
    final int CODE_REQUEST_PERMISSION_STORAGE  = 123;
    PermissionRequest mPermission;
    File whatsappStatusFile;

    /* Path of whatsapp media */
    String whatsappStatus;
    /**
     * file only holds the last entry walked by the loop in loadMedia. whatsappStatusFiles keeps
     * the array from the last listing, and the adapter is given this same array.
     */
    File file,whatsappStatusFiles[];
    Uri whatsappStatusUri;



    /**
     * Rebuilds the list from scratch on each call. The folder is listed only when external storage
     * is mounted and the path is a directory. Otherwise the screen is left as it was and no
     * message is shown.
     */
    void loadMedia()
    {
        whatsappStatus = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses";
        whatsappStatusFile = new File(whatsappStatus);
        whatsappStatusUri = Uri.fromFile(whatsappStatusFile);
        String state = Environment.getExternalStorageState();
        ArrayList<String> lst = new ArrayList<>();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (whatsappStatusFile.isDirectory()) {
                // listFiles returns null when the folder can't be read, and the null check here
                // and below covers that case.
                whatsappStatusFiles = whatsappStatusFile.listFiles();
                if (whatsappStatusFiles != null) {
                    for (int i = 0; i < whatsappStatusFiles.length; i++) {
                        file = whatsappStatusFiles[i];
                        lst.add(file.getName());
                    }
                }
            }
        }



        /* Check if whatsapp statuses is mounted or not */
        if( whatsappStatusFiles != null && Environment.MEDIA_MOUNTED.equals(state) && whatsappStatusFile.isDirectory())
        {

            // Sorts in place by lastModified, descending. A file stamped 200 goes before one
            // stamped 100. Equal times keep their listing order, since Arrays.sort on objects is
            // stable.
            Arrays.sort(whatsappStatusFiles, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    if (o1.lastModified() > o2.lastModified()) {
                        return -1;
                    } else if (o1.lastModified() < o2.lastModified()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });


            // Only an empty folder reaches here. The toast is shown and the list shown before is removed.
            if(whatsappStatusFiles.length <= 0)
            {
                /* Show empty item message to user */
                Toast.makeText(this,"No items to display",Toast.LENGTH_LONG).show();
                mRecyclerView.setAdapter(null);

            }
            else
            {
                /* Adding media to recycler adapter */
                RecyclerView.Adapter adapter = new tube_video_downloader_whatsappAdapter(tube_video_downloader_whatsappapi.this,whatsappStatusFiles);
                // A new adapter is built over the sorted array on every call and replaces any
                // earlier one.
                mRecyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }


        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tube_video_downloader_activity_whatsapp);
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.bottom_whatsapp));
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this,R.color.colorAccent)));
        }

        if(getResources().getString(R.string.ads_mode).toLowerCase().equals("1"))
        {
            try {
                Random random = new Random();
                // nextInt(2) gives 0 or 1 with equal odds. Case 0 shows the default AdMob banner,
                // and case 1 first checks the screen width.
                switch (random.nextInt(2)) {
                    case 0: {
                        LinearLayout adContainer = (LinearLayout)findViewById(R.id.banner_container);
                        b.AdMobBanner.show(this,adContainer);
                        break;
                    }
                    case 1: {
                        // The width in pixels from the display metrics is converted with
                        // Utils.pxToDp and decides the banner size below.
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        int widthPixels = displayMetrics.widthPixels;
                        float widthDp = Utils.pxToDp(widthPixels,this);
                        // When enable_admob_banner is not "on", case 1 ends up with the same
                        // default banner as case 0.
                        if(getResources().getString(R.string.enable_admob_banner).toLowerCase().equals("on")) {
                            // The 280x150 banner is used only when the value from Utils.pxToDp is at least
                            // 350. For example, 360 - 70 = 290 gives the large size, while 340 -
                            // 70 = 270 falls back to the plain banner.
                            if (widthDp - 70 >= 280) {
                                LinearLayout adContainer = (LinearLayout)findViewById(R.id.banner_container);
                                AdSize adSize = new AdSize(280, 150);
                                b.AdMobBanner.show(this, adContainer, adSize);
                            } else {
                                LinearLayout adContainer = (LinearLayout)findViewById(R.id.banner_container);
                                b.AdMobBanner.show(this, adContainer);
                            }
                        }
                        else {
                            LinearLayout adContainer = (LinearLayout)findViewById(R.id.banner_container);
                            b.AdMobBanner.show(this, adContainer);
                        }
                        break;
                    }

                }
            }catch (Exception e)
            {
                // If any step above throws, a plain AdMob banner is tried once more. A second
                // failure leaves the container empty.
                try {
                    LinearLayout adContainer = (LinearLayout)findViewById(R.id.banner_container);
                    b.AdMobBanner.show(this, adContainer);
                }catch (Exception e2)
                {
                   e2.getStackTrace();
                }
            }
        }
        else if(getResources().getString(R.string.ads_mode).toLowerCase().equals("2"))
        {
            try
            {
                // The SDK is initialised before the Banner view is created; any exception leaves
                // the container empty.
                StartAppSDK.init(this, StartApp.appId, true);
                LinearLayout adContainer = (LinearLayout)findViewById(R.id.banner_container);
                Banner startAppBanner = new Banner(this);
                adContainer.addView(startAppBanner);
            }
            catch (Exception e)
            {
               e.getStackTrace();
            }
        }
        else if(getResources().getString(R.string.ads_mode).toLowerCase().equals("3"))
        {

            try
            {
                LinearLayout adContainer = (LinearLayout)findViewById(R.id.banner_container);
                // The Facebook banner is added to the container first and then asked to load.
                AdView adView = new AdView(this, FacebookAds.placementId, com.facebook.ads.AdSize.BANNER_320_50);
                adContainer.addView(adView);
                adView.loadAd();

            }
            catch (Exception e)
            {
               e.getStackTrace();
            }
        }


        mRecyclerView = (RecyclerView) findViewById(R.id.main_recycler_view);
        // Tells RecyclerView that changes to its items don't change its own size.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // loadMedia is passed as the Runnable, together with the request code that
        // onRequestPermissionsResult matches.
        mPermission = new PermissionRequest(new String []{Manifest.permission.WRITE_EXTERNAL_STORAGE},new Runnable() {
            @Override
            public void run()
            {
                loadMedia();
            }
        },CODE_REQUEST_PERMISSION_STORAGE);
        mPermission.run(tube_video_downloader_whatsappapi.this);

        if(getResources().getString(R.string.ads_mode).toLowerCase().equals("1"))
        {

            // Worked example with adsInterDisplay at 3: openings with counter 0, 1 and 2 only
            // count up to 3. The fourth opening finds it equal, shows the loaded ad and resets the
            // counter to 0, so an ad appears on every fourth opening.
            if(MainActivity.counter == MainActivity.adsInterDisplay)
            {
                if(MainActivity.mInterstitialAd.isLoaded())
                {
                    MainActivity.counter = 0;
                    MainActivity.mInterstitialAd.show();
                }
                else
                {
                    // When the ad isn't loaded yet, the counter stays at the threshold, so the
                    // next opening checks again instead of counting past it.
                    MainActivity.requestNewInterstitial();
                }
            }
            else
            {
                MainActivity.counter = MainActivity.counter + 1;
            }

        }
        else if(getResources().getString(R.string.ads_mode).toLowerCase().equals("2"))
        {

            // Same counting as mode 1, using the StartApp interstitial and an automatic-mode load
            // when it isn't ready.
            if(MainActivity.counter == MainActivity.adsInterDisplay)
            {
                if(MainActivity.startAppAd.isReady())
                {
                    MainActivity.counter = 0;
                    MainActivity.startAppAd.showAd();
                }
                else
                {
                    MainActivity.startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC);
                }
            }
            else
            {
                MainActivity.counter = MainActivity.counter + 1;
            }

        }
        else if(getResources().getString(R.string.ads_mode).toLowerCase().equals("3"))
        {
            // Same counting as mode 1, using the Facebook interstitial.
            if(MainActivity.counter == MainActivity.adsInterDisplay)
            {
                if(MainActivity.interstitialAdFB.isAdLoaded())
                {
                    MainActivity.counter = 0;
                    MainActivity.interstitialAdFB.show();
                }
                else
                {
                    MainActivity.interstitialAdFB.loadAd();
                }
            }
            else
            {
                MainActivity.counter = MainActivity.counter + 1;
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.tube_video_downloader_whatsapp, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.info_whatsapp:
                {
                    // The info item passes WhatsApp's package name, with the application context,
                    // to Utils.openApp.
                    Utils.openApp("com.whatsapp", getApplicationContext());
                    return true;
                }
                case android.R.id.home: // action bar back action
                    {
                        // Hide the keyboard if a view has focus
                        final View vw = this.getCurrentFocus();
                        if (vw != null) {
                            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(vw.getWindowToken(), 0);
                        }
                        finish();
                        return true;
                    }
                    default:
                    return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case CODE_REQUEST_PERMISSION_STORAGE:
                {
                    // Only grantResults[0] is checked because the request covers a single
                    // permission. After 500 ms the activity finishes and restarts with its own
                    // intent, so onCreate runs again and lists the folder with the permission now
                    // held.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                                startActivity(getIntent());
                            }
                        },500);
                    } else
                        {
                        // On denial, mPermission.onDenied is called after the same 500 ms delay.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mPermission.onDenied(tube_video_downloader_whatsappapi.this);
                            }
                        },500);

                    }
                    break;
                }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // This runs on every resume, including the one right after onCreate, so the list is
        // rebuilt each time the screen comes back to the front. It also replaces mPermission,
        // which the denial path then uses.
        mPermission = new PermissionRequest(new String []{Manifest.permission.WRITE_EXTERNAL_STORAGE},new Runnable() {
            @Override
            public void run()
            {
                loadMedia();
            }
        },CODE_REQUEST_PERMISSION_STORAGE);
        mPermission.run(tube_video_downloader_whatsappapi.this);
    }
}
