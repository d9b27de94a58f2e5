/*
 * One-time intro screen: the start button records that the intro was seen and moves on to the
 * getaway screen, finishing itself so that back does not return here.
 */
package com.talretix.tube_ark;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class tube_video_downloader_IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tube_video_downloader_intro);
        findViewById(R.id.introstart).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Needs MainActivity.sharedPref already set by MainActivity.onCreate.
                MainActivity.sharedPref.edit().putBoolean("intro", true).apply();
                startActivity(new Intent(tube_video_downloader_IntroActivity.this, tube_video_downloader_getaway.class));
                finish();
            }
        });
    }
}
