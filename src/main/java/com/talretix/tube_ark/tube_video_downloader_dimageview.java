/*
 * Shows, full screen, the image whose URL arrives in the "src" extra, loading it into an ImageView
 * with Picasso. A tap on the close area finishes the screen. The download button passes the same
 * URL to Downloads.enqueue with a target file in the base folder, adds the returned id to
 * MainActivity.downloadid and then finishes. mBaseFolderPath reads and, on first use, stores that
 * folder in MainActivity.sharedPref, so that preference object must exist before the button is
 * tapped.
 */
package com.talretix.tube_ark;

import a.Downloads;
import a.Links;
import a.Utils;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;

public class tube_video_downloader_dimageview extends AppCompatActivity {
    ImageView imagetoshow;
    Button downloader;
    LinearLayout linercloser;

    /**
     * Returns the stored folder when the preference differs from the "DEFAULT" fallback. Otherwise
     * it builds external storage root + separator + the AppName string and saves that path, so
     * every later call takes the first branch. File.mkdir makes only the last directory level of
     * the path.
     */
    String mBaseFolderPath() {
        String path = "";
        // "DEFAULT" serves both as the getString fallback and as the marker for "not set yet". For
        // example, a stored "/sdcard/Movies" is returned unchanged, after its last directory is
        // created if missing.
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
            // Best-effort full screen: any exception is ignored, and the screen opens normally.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.getStackTrace();
        }

        setContentView(R.layout.tube_video_downloader_dimageview);
        imagetoshow = (ImageView) findViewById(R.id.imagetoshow);
        linercloser = (LinearLayout) findViewById(R.id.linercloser);
        downloader = (Button) findViewById(R.id.downloader);

        try {
            // Without the "src" extra nothing is loaded and only a toast appears; the close and
            // download controls stay usable.
            if (getIntent().hasExtra("src")) {
                Picasso.with(this)
                        .load(getIntent().getStringExtra("src"))
                        .into(imagetoshow);

            } else {
                Toast.makeText(tube_video_downloader_dimageview.this, "ops. nothing to show here!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Picasso.load throws on an empty path, and that case lands here with the same toast
            // as a missing extra.
            e.printStackTrace();
            Toast.makeText(tube_video_downloader_dimageview.this, "ops. nothing to show here!", Toast.LENGTH_SHORT).show();
        }

        // The whole close area acts as a dismiss button.
        linercloser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        downloader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getIntent().hasExtra("src")) {
                    String url = getIntent().getStringExtra("src");
                    // The target path is folder + separator + Utils.newFileName() +
                    // Links.extension(url). For example, folder F, name N and extension E give
                    // "F/NE".
                    String outputSubFolder = mBaseFolderPath() + File.separator + Utils.newFileName() + Links.extension(url);
                    // add to the manager
                    MainActivity.downloadid.add(Downloads.enqueue(tube_video_downloader_dimageview.this, url, outputSubFolder, true));
                    Toast.makeText(tube_video_downloader_dimageview.this, "Download started ...", Toast.LENGTH_LONG).show();
                    // The screen closes right after queuing; the queued id remains in
                    // MainActivity.downloadid after this activity is gone.
                    finish();
                } else {
                    Toast.makeText(tube_video_downloader_dimageview.this, "ops. nothing to download here!", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home/up closes the screen and reports the item as handled; any other item is passed to
        // the superclass, and its result is returned.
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
