package com.talretix.tube_ark;

import a.Utils;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.LinearLayout;

import b.AdMobBanner;
import b.FacebookAds;
import b.StartApp;

import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdSize;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;
import java.util.Random;

/**
 * Lists the entries of MainActivity.downloadid, with the same banner choice as the instaapi
 * screen.
 */
public class tube_video_downloader_queue extends AppCompatActivity {
    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{
            // Set before setContentView so the window is fullscreen from the first layout; a
            // failure is ignored.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }catch (Exception e){
            e.getStackTrace();
        }


        setContentView(R.layout.queue_item);


        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.mdownload_queue));
            getSupportActionBar().setHomeButtonEnabled(true);

        }

        // ads_network "1", "2" or "3" picks the banner source; in the "1" case, Utils.pxToDp's result minus
        // 70 must be at least 280 for the 280x150 size.
        if(getResources().getString(R.string.ads_network).toLowerCase().equals("1")){
            try {

                int rand = new Random().nextInt(2);
                switch(rand){
                    case 0:
                        AdMobBanner.show(this, (LinearLayout) findViewById(R.id.banner_container));
                        break;

                    case 1:
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        int width = metrics.widthPixels;
                        if(getResources().getString(R.string.ads_banner_Resize).toLowerCase().equals("on")){
                            float banner_width_=Utils.pxToDp(width,tube_video_downloader_queue.this)-70;

                            if(banner_width_>=280){
                                AdMobBanner.show(this,
                                        (LinearLayout) findViewById(R.id.banner_container)
                                        ,new AdSize(280, 150));
                            }
                            else{
                                AdMobBanner.show(this,(LinearLayout) findViewById(R.id.banner_container));
                            }
                        }else{
                            AdMobBanner.show(this,(LinearLayout) findViewById(R.id.banner_container));
                        }
                        break;
                }







            }catch (Exception e){
                try{
                    AdMobBanner.show(this,(LinearLayout) findViewById(R.id.banner_container));
                }catch (Exception ignore){
                    ignore.getStackTrace();
                }
            }
        }else if(getResources().getString(R.string.ads_network).toLowerCase().equals("2")) {
            try{


                StartAppSDK.init(this, StartApp.appId, true);
                LinearLayout bannerLayout = (LinearLayout)findViewById(R.id.banner_container);
                Banner banner = new Banner(this);
                bannerLayout.addView(banner);


            }catch (Exception e){
                e.getStackTrace();
            }
        }else if(getResources().getString(R.string.ads_network).toLowerCase().equals("3")) {
            try{

                LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
                AdView adView = new AdView(this, FacebookAds.placementId, com.facebook.ads.AdSize.BANNER_320_50);
                adContainer.addView(adView);
                adView.loadAd();

            }catch (Exception e){
                e.getStackTrace();
            }
        }







        mRecyclerView = (RecyclerView) findViewById(R.id.queue_recycler_view);
        // Fixed size means item changes don't trigger a re-measure of the RecyclerView itself.
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        // The adapter gets a copy of MainActivity.downloadid as it is at creation.
        mAdapter = new queueAdapter(tube_video_downloader_queue.this,new ArrayList<Long>(MainActivity.downloadid));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();




    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();


        // Home just closes this screen.
        if (id == android.R.id.home) {

            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
