/*
 * Plays one video, whose path arrives in the launching intent's "vid" extra, in a VideoView with a
 * MediaController, above a banner picked by the ads_mode string resource. onCreate places the
 * banner, reads the path, opens the buffering dialog and then calls PlayVideo, which sets the URI
 * and the prepared and error listeners. Playback begins only when the player reports it is
 * prepared. If setup throws or the player reports an error, the screen closes and the path is
 * passed to Utils.openApp. The dialog field is used by onCreate, both listeners, the catch block
 * and onDestroy, so it has to exist before PlayVideo runs.
 */
package com.talretix.tube_ark;

import a.Utils;

import android.app.ProgressDialog;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import b.AdMobBanner;
import b.FacebookAds;
import b.StartApp;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class tube_video_downloader_videoPlayer extends AppCompatActivity
{
    /**
     * This screen's buffering dialog. The prepared callback, the error paths and onDestroy dismiss
     * it.
     */
    ProgressDialog progressDialog;
    VideoView videoView;
    /**
     * Stays empty when the intent has no "vid" extra, and then an empty string is what Uri.parse
     * receives.
     */
    private String videoPath = "";


    /**
     * Playback starts only from onPrepared, so the dialog covers the whole buffering time. On an
     * exception, or when the player reports that the video can't play, the dialog is closed and
     * the activity finishes before Utils.openApp receives the path.
     */
    private void PlayVideo()
    {
        try
        {
            getWindow().setFormat(PixelFormat.TRANSLUCENT);
            MediaController ctrl = new MediaController(this);
            // Anchoring the controller to the VideoView places its play, pause and seek controls
            // over that view.
            ctrl.setAnchorView(videoView);
            Uri video = Uri.parse(videoPath);
            videoView.setMediaController(ctrl);
            videoView.setVideoURI(video);
            videoView.requestFocus();
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                public void onPrepared(MediaPlayer mediaPlayer)
                {
                    progressDialog.dismiss();
                    videoView.start();
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
            {
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
                {
                    progressDialog.dismiss();
                    finish();
                    try
                    {
                        Utils.openApp(videoPath,tube_video_downloader_videoPlayer.this);
                    }
                    catch (Exception e)
                    {
                        e.getStackTrace();
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call a completion listener.
                    return true;
                }
            });
        }
        catch (Exception e)
        {
            progressDialog.dismiss();
            System.out.println("Video Play Error :" + e.toString());
            finish();
            try
            {
                Utils.openApp(videoPath,this);
            }
            catch (Exception e2)
            {
                e2.getStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tube_video_downloader_activity_videoplayer);



        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        LinearLayout adContainer = (LinearLayout)findViewById(R.id.banner_container);



        // Each branch reads ads_mode again and compares it lowercased. A value other than "1", "2"
        // or "3" adds no banner at all.
        if(getResources().getString(R.string.ads_mode).toLowerCase().equals("1"))
        {
            AdMobBanner.show(this,adContainer);
        }
        else if(getResources().getString(R.string.ads_mode).toLowerCase().equals("2"))
        {
            try
            {
                // The StartApp SDK is initialised with StartApp.appId before its Banner view is
                // built; if either step throws, the container just stays empty.
                StartAppSDK.init(this, StartApp.appId, true);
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
                // The banner view is added to the container first and only then asked to load its
                // ad.
                AdView adView = new AdView(this, FacebookAds.placementId, AdSize.BANNER_320_50);
                adContainer.addView(adView);
                adView.loadAd();

            }
            catch (Exception e)
            {
                e.getStackTrace();
            }
        }


        if (getIntent().hasExtra("vid"))
        {
            videoPath = getIntent().getStringExtra("vid");							/** if intent has video path to play **/

        }
        videoView = findViewById(R.id.videoView);							/** Defining VideoView object **/
        // Must come after videoView is found and before PlayVideo, because the listeners and the
        // catch block in PlayVideo dismiss this dialog.
        progressDialog = ProgressDialog.show(this, "", "Buffering video...", true);	/** Defining Progress Dialog object **/
        // Cancelling only closes the dialog; preparation goes on, and onPrepared still starts
        // playback.
        progressDialog.setCancelable(true);
        PlayVideo();


    }

    @Override
    protected void onDestroy()
    {
        // Closes the dialog if the activity is destroyed while still buffering, for example when
        // the user leaves before onPrepared fires.
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home: // action bar back action
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
