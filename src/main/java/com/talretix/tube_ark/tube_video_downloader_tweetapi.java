/*
 * A screen where the user types, pastes or shares a tweet address and gets a dialog listing its
 * video, image and playlist links. twitterapi resets the result fields and starts TweetFetchTask.
 * That task, and the chain it may start (TweetPageTask, VideoConfigTask, SavedeoPageTask,
 * VmapTask, M3u8PlaylistTask or vine()), writes straight into this activity's fields, and the
 * chain ends in mDialogAdvance. The active flag, set in onStart and cleared in onStop, decides
 * whether that step runs at once or waits through mDialog for onResume. onCreate also places a
 * banner from the ad provider named by a string resource and counts screen opens for
 * interstitials.
 */
package com.talretix.tube_ark;

import a.Links;
import a.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import b.AdMobBanner;
import b.FacebookAds;
import b.StartApp;

import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdSize;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class tube_video_downloader_tweetapi extends AppCompatActivity {
    TextView example;
    Button paste, btnshow;
    EditText textField;
    /**
     * Shared result state for the lookup chain: html holds the last fetched body, url the cleaned
     * tweet address, url2 the address of the current step, and m3u8video and m3u8host the playlist
     * address and the prefix for its relative entries. twitterapi resets all of them except html,
     * url and url2.
     */
    String html = "", desc = "", imagina = "", url = "", url2 = "", m3u8video, m3u8host;
    /**
     * active is true between onStart and onStop. mDialog marks a finished lookup whose dialog
     * waits for onResume.
     */
    boolean active = false, mDialog = false;
    String vmap_url = "";

    /**
     * Static, so the value is shared by every instance and outlives this activity. It starts at 5,
     * and the tasks raise it only when it differs from 5.
     */
    static int counter = 5;
    // Progress Dialog Object
    ProgressDialog prgDialog;
    ArrayList<String> videolist = new ArrayList<>();
    ArrayList<String> imagelist = new ArrayList<>();
    /**
     * Playlist entries made absolute by M3u8PlaylistTask.
     */
    ArrayList<String> m3u8list = new ArrayList<>();

    /**
     * Filled by the API call in TweetFetchTask; the last object's lists are copied into imagelist
     * and videolist.
     */
    ArrayList<tube_video_downloader_MediaObjects> mediaObjects = new ArrayList<>();

    /**
     * Scratch value: VmapTask keeps the playlist address here, and vine() keeps the video address
     * here before adding it.
     */
    String videoTester = "";
    // Time of last click event
    long mLastClickTime = 0;

    /* take the images list and correct them just in case */
    private ArrayList<String> re_correctImages(ArrayList<String> images_list) {
        for (int x = 0; x < images_list.size(); x++)
            if (images_list.get(x).contains("jpg:")) images_list.set(x, images_list.get(x).split("jpg:")[0] + "jpg");

        return images_list;
    }

    /**
     * Cleans the collected lists and shows the results dialog, or a toast when nothing usable
     * remains. It works with views and fragments, so it runs on the main thread: the tasks call it
     * from onPostExecute, and onResume calls it for a deferred result.
     */
    void mDialogAdvance() {
        //add the main image in imagelist to show links of not to show the image
        if (!imagelist.contains(imagina))
            imagelist.add(imagina);

        // remove empty String.
        imagelist.removeAll(Arrays.asList(null, ""));
        // removeAll with the list (null, "") drops every null and every empty entry, including an
        // empty imagina just added to the images.
        videolist.removeAll(Arrays.asList(null, ""));
        m3u8list.removeAll(Arrays.asList(null, ""));

        //////////////////////////////////
        /////// IMAGE
        ArrayList<String> nImagelist = new ArrayList<>();
        //to check if images url is correct
        if (imagelist.size() > 0) {
            // Only entries whose lowercase form starts with "http" survive, so relative paths are
            // dropped. Survivors are passed through Utils.unescape before being kept.
            for (int index = 0; index < imagelist.size(); index++) {
                //Check if image file has Extension or not
                if (imagelist.get(index).toLowerCase().startsWith("http"))
                    nImagelist.add(Utils.unescape(imagelist.get(index)));
            }
        }
        // The filtered copy replaces the field, so the dialog sees only http entries, unescaped by
        // Utils.unescape.
        imagelist = nImagelist;
        /////////////////////////////////////
        ////// video
        //to check if video url is correct
        ArrayList<String> nVideolist = new ArrayList<>();
        // Videos get the same http filter as images but are kept without unescaping.
        for (int index = 0; index < videolist.size(); index++) {
            if (videolist.get(index).toLowerCase().startsWith("http"))
                nVideolist.add(videolist.get(index));
        }
        videolist = nVideolist;
        ////////////////////////////////////
        /////// m3u8
        ArrayList<String> nM3u8list = new ArrayList<>();
        //to check if video url is correct
        for (int index = 0; index < m3u8list.size(); index++) {
            // Playlist entries are filtered the same way; relative ones that M3u8PlaylistTask
            // could not complete with an empty host are dropped here.
            if (m3u8list.get(index).toLowerCase().startsWith("http"))
                nM3u8list.add(m3u8list.get(index));
        }
        m3u8list = nM3u8list;
        ///////////////////////////////////

        if (prgDialog != null && prgDialog.isShowing()) prgDialog.dismiss();

        // A dialog is shown if any of the three lists has at least one entry, so a single image is
        // enough.
        if (videolist.size() > 0 || imagelist.size() > 0 || m3u8list.size() > 0) {
            FragmentManager fm = getSupportFragmentManager();
            /////// for link and download
            tube_video_downloader_newDownloadDialog newdownloaddialog = new tube_video_downloader_newDownloadDialog();
            // The dialog reads its three lists and desc from these keys. desc is cut to its first
            // 200 characters beforehand, which also shortens the field itself.
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("imagelist", re_correctImages(imagelist));
            bundle.putStringArrayList("videolist", videolist);
            bundle.putStringArrayList("m3u8list", m3u8list);
            //must to check if description is large.
            if (desc.length() > 200) desc = desc.substring(0, 200);
            bundle.putString("desc", desc);
            newdownloaddialog.setArguments(bundle);
            // show() can throw once the activity state is saved. The retry adds the dialog in a
            // transaction allowing state loss, and a second failure only shows a toast.
            try {
                newdownloaddialog.show(fm, "fragment_info");
            } catch (Exception e) {
                try {
                    fm.beginTransaction().add(newdownloaddialog, "fragment_info").commitAllowingStateLoss();
                } catch (Exception retryError) {
                    Toast.makeText(this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                }
            }//end inner try
        } else
            Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tube_video_downloader_activity_twitter);

        // for Main Bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.twitter_title));
            getSupportActionBar().setHomeButtonEnabled(true);

            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.twitter_bar)));
        }

        // The twitter_ads string picks the banner provider: "1" for AdMob, "2" for StartApp and
        // "3" for Facebook. Any other value shows no banner.
        if (getResources().getString(R.string.twitter_ads).toLowerCase().equals("1")) {
            //admob
            try {
                // nextInt(2) gives 0 or 1, so each AdMob layout is picked about half the time.
                switch (new Random().nextInt(2)) {
                    case 0:
                        AdMobBanner.show(this, (LinearLayout) findViewById(R.id.admob_container));
                        break;
                    case 1:
                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                        int screen_width = displaymetrics.widthPixels;
                        if (getResources().getString(R.string.twitter_ads_banner).toLowerCase().equals("on")) {
                            // The width converted by Utils.pxToDp, less a 70 dp margin, decides
                            // the size. A 360 dp screen gives 290, which is at least 280, so a 280
                            // by 150 banner is used; a 320 dp screen gives 250 and gets the
                            // default banner.
                            float screen_dp = Utils.pxToDp(screen_width, this) - 70f;
                            if (screen_dp >= 280f)
                                AdMobBanner.show(this, (LinearLayout) findViewById(R.id.admob_container), new AdSize(280, 150));
                            else AdMobBanner.show(this, (LinearLayout) findViewById(R.id.admob_container));
                        } else {
                            AdMobBanner.show(this, (LinearLayout) findViewById(R.id.admob_container));
                        }
                        break;
                    default:
                        break;
                }//end switch
            } catch (Exception e) {
                // Any failure while choosing above falls back to the default AdMob banner, and a
                // second failure is ignored.
                try {
                    AdMobBanner.show(this, (LinearLayout) findViewById(R.id.admob_container));
                } catch (Exception e1) {
                    e1.getStackTrace();
                }
            }
            ////////// end admob
        } else if (getResources().getString(R.string.twitter_ads).toLowerCase().equals("2")) {
            //Start App
            try {
                StartAppSDK.init(this, StartApp.appId, true);
                ((LinearLayout) findViewById(R.id.admob_container)).addView(new Banner(this));
            } catch (Exception e) {
                e.getStackTrace();
            }
            ////////// end startApp
        } else if (getResources().getString(R.string.twitter_ads).toLowerCase().equals("3")) {
            //facebook
            try {
                LinearLayout adContainer = (LinearLayout) findViewById(R.id.admob_container);
                AdView adView = new AdView(this, FacebookAds.placementId, com.facebook.ads.AdSize.BANNER_320_50);
                adContainer.addView(adView);
                adView.loadAd();
            } catch (Exception e) {
                e.getStackTrace();
            }
            ////////// end facebook
        }

        example = findViewById(R.id.example);
        // Html.fromHtml with a mode flag exists only from API 24 (N); older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            example.setText(Html.fromHtml("<b><font>Example:</font></b> " + "https://twitter.com/XXX/status/XXXXXXX", Html.FROM_HTML_MODE_LEGACY));
        } else example.setText(Html.fromHtml("<b><font>Example:</font></b> " + "https://twitter.com/XXX/status/XXXXXXX"));

        //
        textField = (EditText) findViewById(R.id.textField);
        paste = (Button) findViewById(R.id.paste);
        btnshow = (Button) findViewById(R.id.btnshow);
        // Not cancelable, so the user cannot close it while a lookup runs. mDialogAdvance or the
        // URL check in twitterapi dismisses it.
        prgDialog = new ProgressDialog(this);
        prgDialog.setCancelable(false);

        try {
            // The extra is removed after use, so the onResume call that follows onCreate does not
            // start the same lookup a second time.
            if (getIntent().hasExtra("sharedurl")) {
                //sharedurl
                textField.setText(Links.clean(getIntent().getStringExtra("sharedurl")));
                url = textField.getText().toString();
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                twitterapi();
                getIntent().removeExtra("sharedurl");
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        // Returning false lets the keyboard's default action handling continue. Unlike the
        // buttons, this path has no 2 second guard, and it leaves the text field as typed.
        textField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (!v.getText().toString().isEmpty()) {
                    url = Links.clean(v.getText().toString());
                    prgDialog.setMessage("Loading...");
                    prgDialog.show();
                    twitterapi();
                }
                return false;
            }
        });

        paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // paste and btnshow share mLastClickTime, so a tap within 2000 ms of a tap on
                // either button is ignored: taps at 10000 and 11500 ms elapsed start only one
                // lookup.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000)
                    return;
                mLastClickTime = SystemClock.elapsedRealtime();
                // The cleaned clipboard text is shown in the field and then read back as url.
                textField.setText(Links.clean(Utils.clipboardText(tube_video_downloader_tweetapi.this)));
                url = textField.getText().toString();
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                twitterapi();
            }
        });

        btnshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000)
                    return;
                mLastClickTime = SystemClock.elapsedRealtime();
                //to delete problemation string that may be appear with copied url
                url = Links.clean(textField.getText().toString());
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                twitterapi();
            }
        });

        // interstitial balancing according to the ad type
        if (getResources().getString(R.string.twitter_ads).toLowerCase().equals("1")) {
            // MainActivity.counter counts screen opens. When it reaches adsInterDisplay and an
            // interstitial is loaded, it resets to 0 and the ad shows. If no ad is loaded, a load
            // is requested and the counter stays, so the next open tries again.
            if (MainActivity.counter == MainActivity.adsInterDisplay) {
                if (MainActivity.mInterstitialAd.isLoaded()) {
                    MainActivity.counter = 0;
                    MainActivity.mInterstitialAd.show();
                } else MainActivity.requestNewInterstitial();
            } else
                MainActivity.counter++;
        } else if (getResources().getString(R.string.twitter_ads).toLowerCase().equals("2")) {
            // StartApp follows the same counting rule, loading in automatic mode when no ad is
            // ready.
            if (MainActivity.counter == MainActivity.adsInterDisplay) {
                if (MainActivity.startAppAd.isReady()) {
                    MainActivity.counter = 0;
                    MainActivity.startAppAd.showAd();
                } else MainActivity.startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC);
            } else
                MainActivity.counter++;
        } else if (getResources().getString(R.string.twitter_ads).toLowerCase().equals("3")) {
            // Facebook follows the same counting rule, loading a new ad when none is loaded.
            if (MainActivity.counter == MainActivity.adsInterDisplay) {
                if (MainActivity.interstitialAdFB.isAdLoaded()) {
                    MainActivity.counter = 0;
                    MainActivity.interstitialAdFB.show();
                } else MainActivity.interstitialAdFB.loadAd();
            } else
                MainActivity.counter++;
        }
    }//end of onCreate

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tube_video_downloader_menu_twitter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home hides the keyboard before finishing. The tweetdeck item opens the Twitter app by
        // its package name.
        switch (item.getItemId()) {
            // Respond to the action bar's home button
            case android.R.id.home:
                View v = getCurrentFocus();
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                finish();
                return true;
            case R.id.tweetdeck:
                Utils.openApp("com.twitter.android", getApplicationContext());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // a link shared to this screen while it is reused: onResume reads it from getIntent()
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // A share that arrives through onNewIntent is handled here and then removed, so a
            // later resume does not repeat it.
            if (getIntent().hasExtra("sharedurl")) {
                //sharedurl
                textField.setText(Links.clean(getIntent().getStringExtra("sharedurl")));
                url = textField.getText().toString();
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                twitterapi();
                getIntent().removeExtra("sharedurl");
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        // A lookup that finished while the screen was stopped shows its dialog now, and mDialog is
        // cleared first so it runs once.
        if (active && mDialog) {
            mDialog = false;
            mDialogAdvance();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // From here on, finished tasks call mDialogAdvance directly instead of deferring through
        // mDialog.
        active = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
    }

    /**
     * Starts page scraping of url with a GET request. TweetFetchTask calls this when the API gives
     * no video.
     */
    void readyToAsync() {
        new TweetPageTask(this).execute(url, "get", "");
    }

    /**
     * Must be called after url is set; the callers clean the entered text before calling. It
     * clears the results of any earlier lookup so the chain starts from empty lists.
     */
    public void twitterapi() {
        //clear result first
        imagina = "";
        desc = "";
        imagelist.clear();
        videolist.clear();
        m3u8list.clear();
        vmap_url = "";
        m3u8video = "";
        m3u8host = "";

        //hide keyboard
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        ///////
        //to break methods if url has no http inside!
        if (Utils.firstMatch(url, "(http(s)?:\\/\\/[^\\s\"']+)").isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please Check your URL if Correct ?.", Toast.LENGTH_LONG).show();
            if (prgDialog != null && prgDialog.isShowing()) prgDialog.dismiss();
        } else {
            try {
                // to correct url
                if (url.contains("mobile.twitter.com") || url.contains("m.twitter.com"))
                    url = url.replace("mobile.twitter.com", "twitter.com").replace("m.twitter.com", "twitter.com");
                //
                url = Utils.firstMatch(url, "(http(s)?:\\/\\/[^\\s\"']+)");
                //start api
                new TweetFetchTask(this).execute();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }

    /**
     * Reads a Vine page held in html. The captured values are wrapped in a JSON object so that the
     * JSON parse turns escapes such as \/ back into plain characters.
     */
    public void vine() {
        try {
            JSONObject mJsonObject = new JSONObject("{" + "\"thumbnailUrl\":" + "\"" + Utils.firstMatch(html, "\"thumbnailUrl\":\"([^\"]+)\"") + "\"," + "\"videoUrl\":" + "\"" + Utils.firstMatch(html, "\"videoUrl\":\"([^\"]+)\"") + "\"" + "}");
            videoTester = mJsonObject.getString("videoUrl");
            // A non-empty videoUrl is added to the videos and videoTester is cleared again.
            // thumbnailUrl becomes the main image, and a JSONException skips straight to the
            // dialog step.
            if (!videoTester.isEmpty()) {
                videolist.add(videoTester);
                videoTester = "";
            }
            imagina = mJsonObject.getString("thumbnailUrl");
            desc = Utils.firstMatch(html, "\"description\":\"([^\"]+)\"");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //Dismiss Dialog
        if (active) {
            // use counter for advance
            if (counter != 5) counter++;
            // The same deferred dialog rule as in the tasks applies, with counter held at 5 when
            // it starts there.
            mDialogAdvance();
        } else {
            mDialog = true;
        }
    }

}
