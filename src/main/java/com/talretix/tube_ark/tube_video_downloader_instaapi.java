package com.talretix.tube_ark;

import a.Links;
import a.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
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

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * Screen that takes a post link from the text field, the past button or a "sharedurl" intent
 * extra, fetches the page in the background and shows the media it finds in a download dialog.
 */
public class tube_video_downloader_instaapi extends AppCompatActivity {


    /**
     * mDialogAdvance replaces these lists with new filtered ones, so don't keep a reference to an
     * old list across a fetch.
     */
    ArrayList<String> videolist = new ArrayList<String>();
    ArrayList<String> imagelist = new ArrayList<String>();
    ArrayList<String> m3u8list = new ArrayList<String>();
    String html = "";
    String desc = "";
    String url = "";
    TextView example;
    ProgressDialog prgDialog;
    EditText textField;
    Button past, btnshow;

    long mLastClickTime = 0;
    static int counter = 5;

    /**
     * Static, so shared by every instance: active follows onStart/onStop, and mDialog marks a
     * fetch that finished while the screen was stopped, for onResume to show later.
     */
    static boolean active = false, mDialog =false;


    /**
     * Clears earlier results, hides the keyboard and starts a fetch if the field holds an http(s)
     * link. Callers show prgDialog first, and it is not cancelable, so the no-link branch must
     * dismiss it.
     */
    void asynReadyToRun() {

        videolist.clear();
        imagelist.clear();
        m3u8list.clear();
        desc = "";
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        url = Links.clean(textField.getText().toString());

        if (!Utils.firstMatch(url, "(http(s)?:\\/\\/[^\\s\"']+)").isEmpty()) {


            url = Utils.firstMatch(url, "(http(s)?:\\/\\/[^\\s\"']+)");


            // The arguments are the address, the method and the body; "get" sends no body.
            new async(this).execute(url, "get", "");


        } else {
            if (prgDialog != null && prgDialog.isShowing()) {
                prgDialog.dismiss();
            }

            Toast.makeText(getApplicationContext(), "Please Check Url. if correct!", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Runs on the main thread, from onPostExecute or onResume. It filters the results, dismisses
     * the progress dialog, then opens the download dialog or shows a "no result" toast.
     */
    void mDialogAdvance() {
        // Nulls and empty strings must go first, or the toLowerCase calls below would throw.
        imagelist.removeAll(Arrays.asList(null, ""));
        videolist.removeAll(Arrays.asList(null, ""));
        m3u8list.removeAll(Arrays.asList(null, ""));

        ArrayList<String> filtered = new ArrayList<>();
        if (imagelist.size() > 0) {
            for (int pos = 0; pos < imagelist.size(); pos++) {
                // Only entries starting with "http", in any case, are kept; image entries also
                // pass through Utils.unescape.
                if (imagelist.get(pos).toLowerCase().startsWith("http")) {
                    filtered.add(Utils.unescape(imagelist.get(pos)));
                }
            }
        }
        imagelist = filtered;

        filtered = new ArrayList<>();
        for (int pos = 0; pos < videolist.size(); pos++) {
            if (videolist.get(pos).toLowerCase().startsWith("http")) {
                filtered.add(videolist.get(pos));
            }
        }
        videolist = filtered;

        filtered = new ArrayList<>();
        for (int pos = 0; pos < m3u8list.size(); pos++) {
            if (m3u8list.get(pos).toLowerCase().startsWith("http")) {
                filtered.add(m3u8list.get(pos));
            }
        }
        m3u8list = filtered;


        if (prgDialog != null && prgDialog.isShowing()) {
            prgDialog.dismiss();
        }
        if (videolist.size() > 0 || imagelist.size() > 0 || m3u8list.size() > 0) {
            FragmentManager fm = getSupportFragmentManager();
            tube_video_downloader_newDownloadDialog alertDialog = new tube_video_downloader_newDownloadDialog();
            Bundle args = new Bundle();
            args.putStringArrayList("imagelist", imagelist);
            args.putStringArrayList("videolist", videolist);
            args.putStringArrayList("m3u8list", m3u8list);
            // Caps the caption at 200 characters before it goes into the Bundle; a 350-character
            // caption keeps its first 200.
            if (desc.length() > 200) {
                desc = desc.substring(0, 200);
            }
            args.putString("desc", desc);
            alertDialog.setArguments(args);

            // show can throw once the activity state is saved. It is retried once as a commit
            // that allows state loss; if that fails too, only a toast appears.
            try {
                alertDialog.show(fm, "fragment_info");
            } catch (Exception e) {
                try {
                    fm.beginTransaction().add(alertDialog, "fragment_info").commitAllowingStateLoss();
                } catch (Exception e2) {
                    Toast.makeText(this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                }
            }


        } else {
            Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instaapi);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.get_instagram));
            getSupportActionBar().setHomeButtonEnabled(true);

            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(tube_video_downloader_instaapi.this, R.color.colorPrimary)));
        }

        // ads_network "1", "2" or "3" picks the banner source; any other value shows no banner.
        if (getResources().getString(R.string.ads_network).toLowerCase().equals("1")) {
            try {

                // 0 gives the default banner and 1 the size-checked one.
                int rand = new Random().nextInt(2);
                switch (rand) {
                    case 0:
                        AdMobBanner.show(this, (LinearLayout) findViewById(R.id.banner_container));
                        break;

                    case 1:
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        int width = metrics.widthPixels;
                        if (getResources().getString(R.string.ads_banner_Resize).toLowerCase().equals("on")) {
                            // The value is Utils.pxToDp's result minus 70. Only 280 or more gets the
                            // 280x150 size: 360 gives 290 and uses it, while 340 gives 270 and
                            // falls back.
                            float banner_width_ = Utils.pxToDp(width, tube_video_downloader_instaapi.this) - 70;

                            if (banner_width_ >= 280) {
                                AdMobBanner.show(this,
                                        (LinearLayout) findViewById(R.id.banner_container)
                                        , new AdSize(280, 150));
                            } else {
                                AdMobBanner.show(this, (LinearLayout) findViewById(R.id.banner_container));
                            }
                        } else {
                            AdMobBanner.show(this, (LinearLayout) findViewById(R.id.banner_container));
                        }
                        break;
                }


            } catch (Exception e) {
                try {
                    AdMobBanner.show(this, (LinearLayout) findViewById(R.id.banner_container));
                } catch (Exception ignore) {
                    ignore.getStackTrace();
                }
            }
        } else if (getResources().getString(R.string.ads_network).toLowerCase().equals("2")) {
            try {


                StartAppSDK.init(this, StartApp.appId, true);
                LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.banner_container);
                Banner banner = new Banner(this);
                bannerLayout.addView(banner);


            } catch (Exception e) {
                e.getStackTrace();
            }
        } else if (getResources().getString(R.string.ads_network).toLowerCase().equals("3")) {
            try {

                LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
                AdView adView = new AdView(this, FacebookAds.placementId, com.facebook.ads.AdSize.BANNER_320_50);
                adContainer.addView(adView);
                adView.loadAd();

            } catch (Exception e) {
                e.getStackTrace();
            }
        }

        example = (TextView) findViewById(R.id.example);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            example.setText(Html.fromHtml("<b><font>Example:</font></b> https://www.instagram.com/p/XXXXXXXX", Html.FROM_HTML_MODE_LEGACY));
        } else {
            example.setText(Html.fromHtml("<b><font>Example:</font></b> https://www.instagram.com/p/XXXXXXXX"));
        }

        textField = (EditText) findViewById(R.id.url);

        past = (Button) findViewById(R.id.past);

        btnshow = (Button) findViewById(R.id.show);

        prgDialog = new ProgressDialog(this);
        // Not cancelable, so every path that shows it must reach a dismiss: the no-link branch or
        // mDialogAdvance.
        prgDialog.setCancelable(false);


        textField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {


                // Runs on every editor action with text, with no debounce; returning false keeps
                // the default handling.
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
            public void onClick(View view) {

                // 2-second debounce. mLastClickTime is shared with the show button, so a tap on
                // either blocks both.
                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 2000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                textField.setText(Links.clean(Utils.clipboardText(tube_video_downloader_instaapi.this)));
                url = textField.getText().toString();

                prgDialog.setMessage("Loading...");
                prgDialog.show();

                asynReadyToRun();

            }
        });

        btnshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 2000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                url = Links.clean(textField.getText().toString());

                prgDialog.setMessage("Loading...");
                prgDialog.show();

                asynReadyToRun();
            }
        });

        // MainActivity.counter counts visits to this screen. On reaching adsInterDisplay it shows
        // the ad and resets to 0 if the ad is loaded. Otherwise it requests one and stays put, so
        // the next visit tries again.
        if (getResources().getString(R.string.ads_network).toLowerCase().equals("1")) {
            if (MainActivity.counter == MainActivity.adsInterDisplay) {
                if (MainActivity.mInterstitialAd.isLoaded()) {
                    MainActivity.counter = 0;
                    MainActivity.mInterstitialAd.show();
                } else {
                    MainActivity.requestNewInterstitial();
                }
            } else {
                MainActivity.counter++;
            }
        } else if (getResources().getString(R.string.ads_network).toLowerCase().equals("2")) {
            if (MainActivity.counter == MainActivity.adsInterDisplay) {
                if (MainActivity.startAppAd.isReady()) {
                    MainActivity.counter = 0;
                    MainActivity.startAppAd.showAd();
                } else {
                    MainActivity.startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC);
                }
            } else {
                MainActivity.counter++;
            }
        } else if (getResources().getString(R.string.ads_network).toLowerCase().equals("3")) {
            if (MainActivity.counter == MainActivity.adsInterDisplay) {
                if (MainActivity.interstitialAdFB.isAdLoaded()) {
                    MainActivity.counter = 0;
                    MainActivity.interstitialAdFB.show();
                } else {
                    MainActivity.interstitialAdFB.loadAd();
                }
            } else {
                MainActivity.counter++;
            }

        }

        // The extra is removed after use so onResume, which follows onCreate, doesn't fetch it a
        // second time.
        if (getIntent().hasExtra("sharedurl")) {
            textField.setText(Links.clean(getIntent().getStringExtra("sharedurl")));
            url = textField.getText().toString();

            prgDialog.setMessage("Loading...");
            prgDialog.show();

            asynReadyToRun();
            getIntent().removeExtra("sharedurl");
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.instagram, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            this.finish();
            return true;
        } else if (id == R.id.action_open_instagram) {

            Utils.openApp("com.instagram.android", getApplicationContext());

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
            // Same handling for a shared link; any exception here is swallowed so the resume still
            // completes.
            if (getIntent().hasExtra("sharedurl")) {
                textField.setText(Links.clean(getIntent().getStringExtra("sharedurl")));
                url = textField.getText().toString();

                prgDialog.setMessage("Loading...");
                prgDialog.show();

                asynReadyToRun();
                getIntent().removeExtra("sharedurl");
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        // Shows results that arrived while stopped; the flag is cleared first so they are shown
        // once.
        if (active & mDialog) {
            mDialog = false;
            mDialogAdvance();
        }

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Read by async.onPostExecute to decide between showing the dialog now or deferring it.
        active = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
    }

    // Async Task: loads the page and extracts its media links into the activity
    static class async extends AsyncTask<String, String, String> {
        /**
         * Holds the activity strongly; onPostExecute writes into this instance's fields even after
         * it has finished.
         */
        final tube_video_downloader_instaapi activity;

        async(tube_video_downloader_instaapi activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(String... args) {

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();

            StrictMode.setThreadPolicy(policy);

            StringBuilder result = new StringBuilder("");
            String HttpResult = "";
            try {
                URL myurl = new URL(args[0]);
                HttpURLConnection con = (HttpURLConnection) myurl.openConnection();
                con.setRequestMethod(args[1].toUpperCase());
                con.setReadTimeout(5500);
                con.setConnectTimeout(5500);
                con.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) " +
                        "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                con.setUseCaches(false);

                con.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);

                if (args[1].toLowerCase().equals("post")) {
                    con.setDoOutput(true);
                    DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                    wr.writeBytes(args[2]);
                    wr.flush();
                    wr.close();
                }
                // Reading the status code sends the request.
                int statusCode = con.getResponseCode();

                boolean redirect = false;
                // Follows at most one 301/302/303 hop by hand, since HttpURLConnection doesn't
                // follow redirects that change protocol. Both connections get 5.5 s timeouts.
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    if (statusCode == HttpURLConnection.HTTP_MOVED_TEMP
                            || statusCode == HttpURLConnection.HTTP_MOVED_PERM
                            || statusCode == HttpURLConnection.HTTP_SEE_OTHER)
                        redirect = true;
                }
                if (redirect) {

                    // open the new connnection again
                    String newUrl = con.getHeaderField("Location");
                    con.disconnect();

                    // A missing Location header makes new URL throw; the outer catch then returns
                    // "".
                    con = (HttpURLConnection) new URL(newUrl).openConnection();
                    con.setRequestMethod(args[1].toUpperCase());
                    con.setReadTimeout(5500);
                    con.setConnectTimeout(5500);
                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) " +
                            "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    con.setUseCaches(false);

                    con.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }

                if (args[1].toLowerCase().equals("post")) {

                    try {

                        if (redirect) {
                            con.setDoOutput(true);

                            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                            wr.writeBytes(args[2]);
                            wr.flush();

                            wr.close();
                        }

                        BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        String line;
                        while ((line = rd.readLine()) != null) {
                            result.append(line);
                        }
                        rd.close();
                    } catch (Exception e) {
                        return HttpResult;
                    } finally {
                        con.disconnect();
                    }
                } else {
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        String line;

                        while ((line = reader.readLine()) != null) {
                            // The GET path keeps line breaks, but the POST path joins lines
                            // without them.
                            result.append(line).append("\n");
                        }

                        reader.close();
                    } catch (Exception e) {

                        return HttpResult;
                    } finally {
                        con.disconnect();
                    }
                }

            } catch (IOException e) {

                e.printStackTrace();
            }
            HttpResult = result.toString();

            return HttpResult;
        }


        /**
         * Runs on the main thread. An empty result still goes through and ends in the "no result"
         * toast. If the screen is stopped, only mDialog is set, and onResume shows the results
         * later.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            activity.html = result;


            // Video and image links come from og:video and og:image meta tags, and the caption
            // from a "caption" JSON field.
            activity.videolist = Utils.allMatches(activity.html, "property=\"og:video\" content=\"([^\"]+)\"");
            activity.imagelist = Utils.allMatches(activity.html, "property=\"og:image\" content=\"([^\"]+)\"");
            activity.desc = Utils.firstMatch(activity.html, "\"caption\": \"([^\"]+)\"");


            if (tube_video_downloader_instaapi.active) {
                if (tube_video_downloader_instaapi.counter != 5) {
                    ++tube_video_downloader_instaapi.counter;
                }
                activity.mDialogAdvance();
            } else {
                tube_video_downloader_instaapi.mDialog = true;
            }

        }
    }
}
