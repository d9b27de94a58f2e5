/*
 * Plays, full screen, the video URI passed in the "vid" extra in a VideoView with media controls.
 * A cancelable "Buffering" dialog stays up until the prepared callback dismisses it and starts
 * playback. If wiring up playback throws, the dialog is dismissed, the activity finishes and the
 * path is handed to Utils.openApp. The download button queues the same URI into the base folder
 * through Downloads.enqueue and records the id in MainActivity.downloadid. mBaseFolderPath uses
 * the same stored-or-default folder logic as the image viewer screen.
 */
package com.talretix.tube_ark;

import a.Downloads;
import a.Links;
import a.Utils;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;

public class tube_video_downloader_dplayer extends AppCompatActivity {
    /**
     * Static so that the prepared listener and the catch block in PlayVideo can reach it; it holds
     * the dialog most recently created by any instance.
     */
    static ProgressDialog progressDialog;
    VideoView videoView;

    /**
     * Stays empty when the "vid" extra is absent, in which case Uri.parse receives an empty
     * string.
     */
    String videoPath = "";
    LinearLayout linercloser;
    Button downloader;

    /**
     * Needs videoView and progressDialog already set; onCreate assigns both before calling this.
     * The catch covers only exceptions thrown while setting up the view, because preparation and
     * playback happen later, in onPrepared.
     */
    private void PlayVideo() {
        try {
            getWindow().setFormat(PixelFormat.TRANSLUCENT);
            MediaController mediaController = new MediaController(
                    this);
            // Anchoring to the video view places the playback controls over it.
            mediaController.setAnchorView(videoView);
            Uri video = Uri.parse(videoPath);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(video);
            videoView.requestFocus();
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                public void onPrepared(MediaPlayer mp) {
                    // The buffering dialog is dismissed before playback starts, so it is gone when
                    // the first frames show.
                    progressDialog.dismiss();
                    videoView.start();
                }
            });

        } catch (Exception e) {
            progressDialog.dismiss();

            System.out.println("Video Play Error :" + e.toString());

            // The activity finishes first, and then the path goes to Utils.openApp with this
            // activity as context; any failure there is ignored.
            finish();

            try {
                String url = videoPath;
                Utils.openApp(url, this);
            } catch (Exception e2) {
                e2.getStackTrace();
            }
        }
    }

    /**
     * Returns the stored folder unless the preference equals the "DEFAULT" fallback. Otherwise it
     * builds external storage root + separator + AppName, creates that last directory level if
     * missing and saves the path, so later calls reuse it.
     */
    String mBaseFolderPath() {
        String path = "";
        if (!MainActivity.sharedPref.getString(getResources().getString(R.string.mBaseFolderPath), "DEFAULT").equals("DEFAULT")) {
            path = MainActivity.sharedPref.getString(getResources().getString(R.string.mBaseFolderPath), "DEFAULT");
            if (!new File(path).exists()) {
                new File(path).mkdir();
            }
        } else {
            File dir = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.AppName));
            if (!dir.exists()) {
                dir.mkdir();
            }
            path = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.AppName);
            SharedPreferences.Editor editor = MainActivity.sharedPref.edit();
            editor.putString(getResources().getString(R.string.mBaseFolderPath), path);
            editor.apply();
        }
        return path;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Best-effort full screen; an exception only leaves the window as it was.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.getStackTrace();
        }

        setContentView(R.layout.tube_video_downloader_dplayer);

        // The action bar may be absent, depending on the theme; the up arrow it shows is handled
        // in onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        videoView = (VideoView) findViewById(R.id.videoview);

        linercloser = (LinearLayout) findViewById(R.id.linercloser);

        downloader = (Button) findViewById(R.id.downloader);
        if (getIntent().hasExtra("vid")) {
            videoPath = getIntent().getStringExtra("vid");
        }

        videoView = (VideoView) findViewById(R.id.videoview);
        // The indeterminate dialog is made cancelable, so Back can hide it; no cancel listener is
        // set, so buffering goes on.
        progressDialog = ProgressDialog.show(this, "", "Buffering video...", true);
        progressDialog.setCancelable(true);
        // Must run after videoPath and progressDialog are assigned, since PlayVideo reads both.
        PlayVideo();

        linercloser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        downloader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getIntent().hasExtra("vid")) {
                    String url = getIntent().getStringExtra("vid");
                    // The target path is folder + separator + Utils.newFileName() +
                    // Links.extension(url), the same scheme the image viewer uses.
                    String outputSubFolder = mBaseFolderPath() + File.separator + Utils.newFileName() + Links.extension(url);
                    // add to the manager
                    MainActivity.downloadid.add(Downloads.enqueue(tube_video_downloader_dplayer.this, url, outputSubFolder, true));
                    Toast.makeText(tube_video_downloader_dplayer.this, "Download started ...", Toast.LENGTH_LONG).show();
                    // Closes as soon as the download is queued; the id stays in
                    // MainActivity.downloadid.
                    finish();
                } else {
                    Toast.makeText(tube_video_downloader_dplayer.this, "ops. nothing to download here!", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home/up closes the player and returns true; any other item defers to the superclass.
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
