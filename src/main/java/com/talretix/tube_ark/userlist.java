/*
 * Lists users fetched in the background in a vertical RecyclerView, titled with the stored "uname"
 * preference. onCreate places the banner chosen by the ads string resource, shows a progress
 * dialog and sets up the list. Only then does it start userlistData, because the task reaches both
 * through the static prgDialog and mRecyclerView fields. The task calls instagram.getUserList off
 * the main thread. On success it closes the dialog and sets a userlista adapter over
 * instagram.userList; on failure it only closes the dialog. The menu offers settings, logout and
 * up navigation.
 */
package com.talretix.tube_ark;

import a.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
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

import b.AdMobBanner;
import b.FacebookAds;
import b.StartApp;

import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdSize;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.lang.ref.WeakReference;
import java.util.Random;

public class userlist extends AppCompatActivity {
    /**
     * Static so the static task class can reach the dialog and the list. Each onCreate replaces
     * both.
     */
    static ProgressDialog prgDialog;
    static RecyclerView mRecyclerView;

    /**
     * Starts a new task on each call. The activity is held only through a weak reference, so a
     * pending task does not keep it from being garbage collected.
     */
    void loadUserList() {
        new userlistData(new WeakReference<Activity>(this)).execute();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followerlist);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("@" + MainActivity.sharedPref.getString("uname", ""));
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.actionbartext)));
        }
        // Same banner choice as userData. "1" is AdMob, at the 280x150 size on screens at least
        // 350 dp wide with responsivebanner on (350 minus 70 leaves exactly 280) and at the
        // default size otherwise. "2" is StartApp and "3" is Facebook. Unlike userData, no
        // interstitial is counted here.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            try {
                Random rand = new Random();
                switch (rand.nextInt(2)) {
                    case 0:
                        AdMobBanner.show(userlist.this, (LinearLayout) findViewById(R.id.banner));
                        break;
                    case 1:
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        int widthPixels = displayMetrics.widthPixels;
                        if (getResources().getString(R.string.responsivebanner).toLowerCase().equals("on")) {
                            float dpWidth = Utils.pxToDp(widthPixels, userlist.this);
                            if (dpWidth - 70.0F >= 280.0F) {
                                AdMobBanner.show(userlist.this, (LinearLayout) findViewById(R.id.banner), new AdSize(280, 150));
                            } else {
                                AdMobBanner.show(userlist.this, (LinearLayout) findViewById(R.id.banner));
                            }
                        } else {
                            AdMobBanner.show(userlist.this, (LinearLayout) findViewById(R.id.banner));
                        }
                        break;

                }
            } catch (Exception e) {
                try {
                    AdMobBanner.show(userlist.this, (LinearLayout) findViewById(R.id.banner));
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
        // Not cancelable by the user; shown while the list loads, the task dismisses it.
        prgDialog = new ProgressDialog(this);
        prgDialog.setCancelable(false);
        prgDialog.show();
        // Assigned before loadUserList because onPostExecute sets the adapter on this static
        // field.
        mRecyclerView = (RecyclerView) findViewById(R.id.followerlist);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadUserList();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mainmenutab, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Finishes first and then opens the intro activity, so going back from there does not
            // return to this list.
            case R.id.opensetting:
                finish();
                startActivity(new Intent(this, tube_video_downloader_IntroActivity.class));
                break;
            case R.id.logout:
                // Logout empties six stored keys (user id, session, cookies, csrf, name and
                // password), resets the user and session ids through instagram's setters, and
                // opens the login page. This branch returns the superclass result instead of true.
                MainActivity.sharedPref.edit().putString("user_id", "").putString("sessionID", "").putString("cookies", "").putString("csrf", "").putString("uname", "").putString("passwd", "").apply();
                instagram.setUserID("");
                instagram.setSessionID("");
                startActivity(new Intent(this, tube_video_downloader_LoginPage.class));
                finish();
                return super.onOptionsItemSelected(item);
            case android.R.id.home:
                // Hides the soft keyboard, if some view has focus, before closing.
                View focusedView = this.getCurrentFocus();
                if (focusedView != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Arguments are ignored and no progress is published. The Boolean result is whatever
     * getUserList returned.
     */
    public static class userlistData extends AsyncTask<String, String, Boolean> {
        private WeakReference<Activity> mWeakContext;

        userlistData(WeakReference<Activity> context) {
            mWeakContext = context;
        }

        protected  Boolean doInBackground(String... url) {
            // Runs off the main thread with a fixed endpoint. The varargs are never read.
            return instagram.getUserList("https://i.instagram.com/api/v1/feed/reels_tray/");
        }

        /**
         * Runs on the main thread. Both branches dismiss the dialog only if it is still showing,
         * setting the message just before dismissal.
         */
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                if (userlist.prgDialog != null && userlist.prgDialog.isShowing()) {
                    userlist.prgDialog.setMessage("Success");
                    userlist.prgDialog.dismiss();
                }
                // The adapter is built over the static instagram.userList, using the activity from
                // the weak reference.
                RecyclerView.Adapter adapter = new userlista(mWeakContext.get(), instagram.userList);
                userlist.mRecyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                return;
            }

            // On failure no adapter is set, so the list stays empty.
            if (userlist.prgDialog != null && userlist.prgDialog.isShowing()) {
                userlist.prgDialog.setMessage("fail");
                userlist.prgDialog.dismiss();
            }
        }
    }
}
