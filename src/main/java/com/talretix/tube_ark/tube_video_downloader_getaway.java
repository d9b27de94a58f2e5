/*
 * Start screen that routes the user, based on stored preferences and connectivity. When "intro" is
 * false it opens the intro screen. When online with a stored user_id and sessionID it loads both
 * into the instagram class and runs tube_video_downloader_getaway_checkLogin, which later opens
 * the user list or retries login. When either value is missing it opens the login page. When
 * offline, a non-cancelable dialog shows a no-connection message and stays up.
 */
package com.talretix.tube_ark;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.lang.ref.WeakReference;

public class tube_video_downloader_getaway extends AppCompatActivity{
    /**
     * Static so that the checkLogin task can change its message and dismiss it from onPostExecute.
     */
    static ProgressDialog prgDialog;
    // the session check this screen started; onPostResume starts one only when none was started
    AsyncTask<String, String, Boolean> check;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tube_video_downloader_getaway);

        // The intro opens only when "intro" is stored as false; a missing key defaults to true and
        // skips it.
        if (!MainActivity.sharedPref.getBoolean("intro", true)) {
            Intent intent = new Intent(tube_video_downloader_getaway.this, tube_video_downloader_IntroActivity.class);
            startActivity(intent);
            finish();
        } else {
            prgDialog = new ProgressDialog(this);
            prgDialog.setCancelable(false);
            if (instagram.isNetworkConnected(getApplicationContext())) {
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                // Both values are needed for the session check; if either one is empty, the user
                // goes to the login page instead.
                if (MainActivity.sharedPref.getString("user_id", "").isEmpty() || MainActivity.sharedPref.getString("sessionID", "").isEmpty()) {
                    startActivity(new Intent(this, tube_video_downloader_LoginPage.class));
                    finish();
                } else {
                    // Set before the task starts, so the values are in place when its background
                    // work runs.
                    instagram.setSessionID(MainActivity.sharedPref.getString("sessionID", ""));
                    instagram.setUserID(MainActivity.sharedPref.getString("user_id", ""));
                    // The weak reference lets this activity be collected if it is destroyed before
                    // the task finishes.
                    check = new tube_video_downloader_getaway_checkLogin(new WeakReference<Activity>(this)).execute();
                }
            } else {
                prgDialog.setMessage("NO CONNEXTION SERVICE");
                prgDialog.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Here a missing "intro" key counts as false, so no check starts from this path until the
        // key has been stored as true.
        if (instagram.isNetworkConnected(getApplicationContext()) && MainActivity.sharedPref.getBoolean("intro", false) && check == null) {
            prgDialog.setMessage("Loading...");
            if (prgDialog != null && !prgDialog.isShowing())
                prgDialog.show();
            Log.e("sf", "op");
            // Starts the session check with a weak reference to this screen, the same way onCreate
            // does.
            check = new tube_video_downloader_getaway_checkLogin(new WeakReference<Activity>(this)).execute();

        }
    }
}
