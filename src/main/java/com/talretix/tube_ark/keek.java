/*
 * Takes a link (typed, pasted from the clipboard, or passed in the "sharedurl" extra), pulls out
 * the code after "/keek/", and shows a video link and a thumbnail link built from it in a download
 * dialog. onCreate places a banner chosen by the ad_network_app resource and advances
 * MainActivity's shared interstitial counter. Every input path shows prgDialog and calls
 * asynReadyToRun, which fills videolist and imagelist. It then calls mDialogAdvance at once, or,
 * while the activity is stopped, sets mDialog so that onResume calls it later. mDialogAdvance
 * filters the lists, closes prgDialog and passes the lists and desc to the dialog in a Bundle.
 */
package com.talretix.tube_ark;

import a.Links;
import a.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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

import com.google.android.gms.ads.AdSize;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class keek extends AppCompatActivity {

    /**
     * Time of the last accepted click, from SystemClock.elapsedRealtime. Both buttons share it, so
     * a click on either blocks both for 2000 ms.
     */
    long mLastClickTime = 0;
    TextView example;
    EditText textField;

    Button past, btnshow;

    /**
     * Sent to the dialog under "desc" and cut to 200 characters there. Nothing in this class
     * assigns it, so it stays empty.
     */
    String desc = "";

    String url = "";

    /**
     * Filled by asynReadyToRun and replaced by filtered copies in mDialogAdvance. Nothing here
     * adds to m3u8list, so it is always empty in this class.
     */
    ArrayList<String> videolist = new ArrayList<>();
    ArrayList<String> imagelist = new ArrayList<>();
    ArrayList<String> m3u8list = new ArrayList<>();
    /**
     * Starts at 5 and is raised in asynReadyToRun only while it is not 5.
     */
    static int counter = 5;
    /**
     * True from onStart until onStop. Static, so every instance of this screen shares it.
     */
    static boolean active = false;
    /**
     * Set when a result is ready while the screen is stopped. onResume clears it and shows the
     * dialog.
     */
    static boolean mDialog = false;
    ProgressDialog prgDialog;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keek_main_layout);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.app_name_keek));
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.black)));
        }

        if (getResources().getString(R.string.ad_network_app).toLowerCase().equals("1")) { //admob ads
            try {
                Random r = new Random();
                // nextInt(2) gives 0 or 1 with equal odds, so half the time the normal banner is
                // used without checking the screen width.
                int rand = r.nextInt(2);
                switch (rand) {
                    case 0:
                        AdMobBanner.show(this,((LinearLayout)findViewById(R.id.admob01)));
                        break;

                    case 1:
                        //Check Device Screen Size
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        int widthPixels = displayMetrics.widthPixels;
                        if (getResources().getString(R.string.show_Large_Banner).toLowerCase().equals("on")) {
                            //Check Device Supports Large Banner
                            if (((Utils.pxToDp(widthPixels, this) - 70) >= 280)){
                                //Large Banner
                                AdMobBanner.show(this,((LinearLayout)findViewById(R.id.admob01)), new AdSize(280, 150));
                            }else {
                                //Normal Banner
                                AdMobBanner.show(this,((LinearLayout)findViewById(R.id.admob01)));
                            }
                        } else {
                            //Normal Banner
                            AdMobBanner.show(this,((LinearLayout)findViewById(R.id.admob01)));
                        }
                        break;
                }

            }catch (Exception e){
                // Any failure in the chosen banner path falls back to the normal banner. A second
                // failure is caught so that onCreate still finishes.
                try {
                    //load Normal Banner if above one not worked or supported to prevent Error
                    AdMobBanner.show(this,((LinearLayout)findViewById(R.id.admob01)));
                }catch (Exception ee){
                    ee.getStackTrace();
                }

            }
        } else if (getResources().getString(R.string.ad_network_app).toLowerCase().equals("2")){ // StartApp Ads
            try {
                // The SDK is initialised here before the Banner view is created and added to the
                // admob01 container.
                StartAppSDK.init(this, StartApp.appId, true);
                Banner startAppBanner = new Banner(this);
                ((LinearLayout)findViewById(R.id.admob01)).addView(startAppBanner);
            }catch (Exception e){
                e.getStackTrace();
            }
        } else if (getResources().getString(R.string.ad_network_app).toLowerCase().equals("3")){ // Facebook Ads
            try {
                //Banner
                LinearLayout adContainerFB = (LinearLayout) findViewById(R.id.admob01);
                com.facebook.ads.AdView  mAdView = new com.facebook.ads.AdView(this, FacebookAds.placementId, com.facebook.ads.AdSize.BANNER_320_50);

                adContainerFB.addView(mAdView);
                // The view is added to the container before loadAd is called.
                mAdView.loadAd();
            }catch (Exception e){
                e.getStackTrace();
            }
        }

        example = (TextView) findViewById(R.id.example_link);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The two-argument fromHtml exists from API 24 (N) onward. Older devices use the
            // one-argument form.
            example.setText(Html.fromHtml("<b><font>Example:</font></b> https://www.k.to/keek/XXXXX", Html.FROM_HTML_MODE_LEGACY));
        } else {
            example.setText(Html.fromHtml("<b><font>Example:</font></b> https://www.k.to/keek/XXXXX"));
        }

        textField = (EditText) findViewById(R.id.text_link);
        past = (Button) findViewById(R.id.button_main_pst);
        btnshow = (Button) findViewById(R.id.button_main_show);

        prgDialog = new ProgressDialog(this);
        prgDialog.setCancelable(false);


        textField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {

                // Nothing happens for an empty field. The method returns false, so the default
                // handling of the editor action still runs. This path has no 2000 ms click guard.
                if (!v.getText().toString().isEmpty()) {
                    url = Links.clean(v.getText().toString());
                    prgDialog.setMessage("Loading...");
                    prgDialog.show();
                    asynReadyToRun();
                }

                return false;
            }

        });


        past.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Replaces whatever is in the field with the cleaned clipboard text before the
                // lookup runs.
                textField.setText(Links.clean(Utils.clipboardText(keek.this)));

                url = textField.getText().toString();
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                asynReadyToRun();
            }
        });

        btnshow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                url = Links.clean(textField.getText().toString());
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                asynReadyToRun();
            }
        });



        if (getResources().getString(R.string.ad_network_app).toLowerCase().equals("1")){ // admob
            // Each time this screen is created, the shared counter is raised until it equals
            // adsInterDisplay. For example, with adsInterDisplay 3 and counter 3: a loaded ad is
            // shown and the counter goes back to 0. If no ad is loaded, a new one is requested and
            // the counter stays at 3, so the next visit tries again.
            if (MainActivity.counter == MainActivity.adsInterDisplay){
                if (MainActivity.mInterstitialAd.isLoaded()) {
                    MainActivity.counter = 0;
                    MainActivity.mInterstitialAd.show();

                } else {
                    MainActivity.requestNewInterstitial();
                }
            }else {
                MainActivity.counter++;
            }
        }else if (getResources().getString(R.string.ad_network_app).toLowerCase().equals("2")){ // StartApp
            // Same counting rule as the first ad network, using the StartApp ready check and
            // AUTOMATIC load mode.
            if (MainActivity.counter == MainActivity.adsInterDisplay){
                if (MainActivity.startAppAd.isReady()) {
                    MainActivity.counter = 0;
                    MainActivity.startAppAd.showAd();

                } else {
                    MainActivity.startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC);
                }
            }else {
                MainActivity.counter++;
            }
        }else if (getResources().getString(R.string.ad_network_app).toLowerCase().equals("3")) { // Facebook Ads
            // Same counting rule again, using the Facebook loaded check.
            if (MainActivity.counter == MainActivity.adsInterDisplay) {
                if (MainActivity.interstitialAdFB.isAdLoaded()) {
                    MainActivity.counter = 0;
                    MainActivity.interstitialAdFB.show();

                } else {
                    MainActivity.interstitialAdFB.loadAd();
                }
            } else {
                MainActivity.counter ++;
            }
        }

        //share Feature
        if (getIntent().hasExtra("sharedurl")) {
            textField.setText(Links.clean(getIntent().getStringExtra("sharedurl")));
            url = textField.getText().toString();
            prgDialog.setMessage("Loading...");
            prgDialog.show();
            asynReadyToRun();
            // Removing the extra here stops onResume, which runs right after onCreate, from
            // handling the same shared link a second time.
            getIntent().removeExtra("sharedurl");
        }
    }



    /**
     * Callers set url first, but this method reads the field again. Whatever the field holds is
     * what gets looked up. Callers must show prgDialog first, because both outcomes dismiss it.
     */
    void asynReadyToRun(){
        //hide softkeyboard
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // Build the keek video and thumbnail links from the entered url
        url = Links.clean(textField.getText().toString());
        // If Utils.firstMatch returns an empty string for an http or https pattern, the link is
        // treated as invalid: the progress dialog closes and a toast is shown.
        if (Utils.firstMatch(url,"(http(s)?:\\/\\/[^\\s\"']+)").isEmpty()) {
            if (prgDialog != null && prgDialog.isShowing()) {
                prgDialog.dismiss();
            }
            Toast.makeText(getApplicationContext(),"Please Check Url. if correct!", Toast.LENGTH_LONG).show();
        }else {
            // The code is everything after "/keek/" up to the first "?". For example,
            // ".../keek/abc?x=1" gives "abc". This yields the video link ".../keek/video/abc.mp4"
            // and the thumbnail link ".../keek/thumbnail/abc".
            String KEEK_CODE = Utils.firstMatch(url,"/keek/([^\\?]+)");
            // Both lists are cleared before adding, so results from an earlier lookup are never
            // shown again. When no code is found, both stay empty and mDialogAdvance shows the "No
            // result" toast.
            videolist.clear();
            imagelist.clear();
            if (!KEEK_CODE.isEmpty()) {
                String VIDEO_LINK = "https://keekugc.cachefly.net/keek/video/" + KEEK_CODE + ".mp4";
                videolist.add(VIDEO_LINK);
                String VIDEO_THUMBNAIL_LINK = "https://keekugc.cachefly.net/keek/thumbnail/" + KEEK_CODE;
                imagelist.add(VIDEO_THUMBNAIL_LINK);
            }
            if (active) { // This Line check app active or not to detect temporarily dialog close or permanently close
                //increase Inter counter
                if (counter != 5){
                    counter++;
                }
                mDialogAdvance();
            }else {
                // The screen is stopped, so showing a fragment now could fail. onResume shows it
                // once the screen is back.
                mDialog = true;
            }
        }

    }

    void mDialogAdvance(){
        // Drops null and empty entries before the "http" prefix check. Calling toLowerCase on a
        // null entry would throw.
        imagelist.removeAll(Arrays.asList(null, ""));
        videolist.removeAll(Arrays.asList(null, ""));
        m3u8list.removeAll(Arrays.asList(null, ""));

        ArrayList<String> filteredImages = new ArrayList<>();
        if (imagelist.size() > 0){
            for (int i=0; i < imagelist.size(); i++){
                // The "http" check ignores case. Kept image links are passed through Utils.unescape.
                if (imagelist.get(i).toLowerCase().startsWith("http")) {
                    filteredImages.add(Utils.unescape(imagelist.get(i)));
                }
            }
        }
        // The lists are replaced with new filtered objects rather than edited while being looped
        // over.
        imagelist = filteredImages;

        ArrayList<String> filteredVideos = new ArrayList<>();
        for (int i=0; i < videolist.size(); i++){
            if (videolist.get(i).toLowerCase().startsWith("http")) {
                filteredVideos.add(videolist.get(i));
            }
        }
        videolist = filteredVideos;

        ArrayList<String> filteredM3u8 = new ArrayList<>();
        for (int i=0; i < m3u8list.size(); i++){
            if (m3u8list.get(i).toLowerCase().startsWith("http")) {
                filteredM3u8.add(m3u8list.get(i));
            }
        }
        m3u8list = filteredM3u8;

        // Closed in every case, whether or not there is anything to show.
        if (prgDialog != null && prgDialog.isShowing()) {
            prgDialog.dismiss();
        }
        // The dialog is shown only when at least one list still has an entry after filtering.
        if (videolist.size() > 0 || imagelist.size() > 0 || m3u8list.size() > 0) {
            FragmentManager fm = getSupportFragmentManager();
            tube_video_downloader_newDownloadDialog downloadDialog = new tube_video_downloader_newDownloadDialog();
            Bundle oBundle = new Bundle();
            oBundle.putStringArrayList("imagelist",imagelist);
            oBundle.putStringArrayList("videolist",videolist);
            oBundle.putStringArrayList("m3u8list",m3u8list);
            // Cut to 200 characters, so desc itself is shortened for any later use in this
            // instance.
            if (desc.length() > 200){
                desc = desc.substring(0, 200);
            }
            oBundle.putString("desc", desc);
            downloadDialog.setArguments(oBundle);
            try {
                // show can throw once state is saved. The retry adds the dialog in a transaction
                // allowing state loss, and if that also fails the user is asked to try again.
                downloadDialog.show(fm, "fragment_info");
            }catch (Exception e){
                try {
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(downloadDialog, "fragment_info").commitAllowingStateLoss();
                }catch (Exception ee){
                    Toast.makeText(this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                }

            }
        }
        else {
            Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // The Up button hides the keyboard if a view has focus, then closes this screen.
            case android.R.id.home:
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                keek.this.finish();
                return true;

            // Opens the site root in whatever app handles ACTION_VIEW.
            case R.id.action_goto:
                final Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.k.to"));
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Without setIntent, getIntent in onResume would still return the old intent, and a link
     * shared to a screen that is already open would be ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // a link shared to this screen while it is reused: onResume reads it from getIntent()
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        //detect share intent
        try {
            // Handles links delivered through onNewIntent. The extra is removed afterwards, so a
            // later resume does not repeat the lookup.
            if (getIntent().hasExtra("sharedurl")) {
                textField.setText(Links.clean(getIntent().getStringExtra("sharedurl")));
                url = textField.getText().toString();
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                asynReadyToRun();
                getIntent().removeExtra("sharedurl");
            }
        }catch (Exception x) {
            x.getStackTrace();
        }

        //open Close dialog that was temporarily closed
        if (active & mDialog){
            mDialog = false;
            mDialogAdvance();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set before onResume runs, so a lookup started from onResume shows its dialog right away.
        active = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
    }
}
