package com.talretix.tube_ark;

import a.Links;
import a.Utils;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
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

import com.google.android.gms.ads.AdSize;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that fetches a pasted or shared page link and offers the found video, image and m3u8
 * links in a download dialog. HtmlLoadTask and PageLoadTask write straight into html, web, desc,
 * imagina, video and the three lists, so these fields are shared between the UI and the task
 * callbacks.
 */
public class tube_video_downloader_tumblr extends AppCompatActivity {
    String html = "", desc = "", imagina = "", url = "", web, video = ""; // html source code
    Button past, btnshow;
    EditText textField; // url input
    TextView example; // example link placeholder
    long mLastClickTime = 0;
    /**
     * Set in onStart and cleared in onStop. Result handlers show the dialog only while it is true.
     */
    static boolean active = false;
    /**
     * Set when results arrive while the activity is not active. onResume clears it and then shows
     * the dialog once.
     */
    static boolean mDialog = false;
    /**
     * Each finished lookup raises it by one while active, but it stops at 5 once it gets there.
     */
    static int counter = 5;
    ProgressDialog prgDialog; // progress dialog
    ArrayList<String> videolist = new ArrayList<>(); // video link of the mDialog when download
    ArrayList<String> imagelist = new ArrayList<>(); // image link of the mDialog when download
    ArrayList<String> m3u8list = new ArrayList<>(); // m3u8 link of the mDialog when download

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // layout view
        setContentView(R.layout.tube_video_downloader_activity_instagram);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); // display back button arrow
            getSupportActionBar().setTitle(getResources().getString(R.string.tumblr));
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimary)));
        }
        // Check if ads enabled
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            // Ads Banner
            try {
                Random random = new Random();
                // nextInt(2) yields 0 or 1, so each banner path is taken with equal odds.
                int rand  = random.nextInt(2) ;
                switch (rand){
                    case 0:
                        AdMobBanner.show(this, (LinearLayout) findViewById(R.id.adView));
                        break;
                    case 1:
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        int widthPixels = displayMetrics.widthPixels;
                        if (getResources().getString(R.string.ads_sub).toLowerCase().equals("on")) {
                            // The 280x150 size is used only when Utils.pxToDp(widthPixels, this) less a 70
                            // margin still leaves at least 280. Otherwise the default banner call
                            // is made.
                            if (Utils.pxToDp(widthPixels, this) - 70 >= 280) { // device supported
                                AdSize adSize = new AdSize(280, 150);
                                AdMobBanner.show(this, (LinearLayout) findViewById(R.id.adView), adSize);
                            } else { // device not supported
                                AdMobBanner.show(this, (LinearLayout) findViewById(R.id.adView));
                            }
                        } else {
                            AdMobBanner.show(this, (LinearLayout) findViewById(R.id.adView));
                        }
                        break;
                }
            } catch (Exception e) {
                // If the chosen banner call throws, fall back once to the default banner. A second
                // failure is swallowed and no banner is shown.
                try {
                    AdMobBanner.show(this, (LinearLayout) findViewById(R.id.adView));
                } catch (Exception er) {
                    er.getStackTrace();
                }
            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            // Startapp Banner
            try {
                StartAppSDK.init(this, StartApp.appId, true);
                LinearLayout linearLayout = ((LinearLayout) findViewById(R.id.adView));
                linearLayout.addView(new Banner(this));
            } catch (Exception e) {
                e.getStackTrace();
            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
            // FB Banner
            try {
                LinearLayout linearLayout = ((LinearLayout) findViewById(R.id.adView));
                com.facebook.ads.AdView mAdView = new com.facebook.ads.AdView(this, FacebookAds.placementId, com.facebook.ads.AdSize.BANNER_320_50);
                linearLayout.addView(mAdView);
                mAdView.loadAd();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        // pasted example link
        example = (TextView) findViewById(R.id.textView);
        // FROM_HTML_MODE_LEGACY needs API 24, so older devices use the one-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            example.setText(Html.fromHtml("<b><font>Example:</font></b> http://XXXX.tube_video_downloader_8.com/XXXX", Html.FROM_HTML_MODE_LEGACY));
        } else {
            example.setText(Html.fromHtml("<b><font>Example:</font></b> http://XXXX.tube_video_downloader_8.com/XXXX"));
        }
        textField = (EditText) findViewById(R.id.editText);
        past = (Button) findViewById(R.id.paste);
        btnshow = (Button) findViewById(R.id.go);
        // spinner dialog
        prgDialog = new ProgressDialog(this);
        // Not cancelable, so the dialog stays up until a handler dismisses it.
        prgDialog.setCancelable(false);
        // textfield editor
        textField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Empty input is ignored. Returning false lets the default editor action run as
                // well.
                if (!v.getText().toString().isEmpty()) {
                    url = Links.clean(v.getText().toString());
                    prgDialog.setMessage("Loading...");
                    prgDialog.show();
                    asynReadyToRun(); // get url(s)
                }
                return false;
            }
        });
        // paste button click event
        past.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        // Paste and Go share mLastClickTime, so a press within
                                        // 2000 ms of either button is dropped.
                                        if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                                        } else {
                                            mLastClickTime = SystemClock.elapsedRealtime();
                                            // paste link from clipboard to the textfiled
                                            textField.setText(Links.clean(Utils.clipboardText(tube_video_downloader_tumblr.this)));
                                            url = textField.getText().toString();
                                            prgDialog.setMessage("Loading...");
                                            prgDialog.show();
                                            asynReadyToRun(); // get url(s)
                                        }
                                    }
                                }
        );
        // go button click event
        btnshow.setOnClickListener(new View.OnClickListener() {
                                       public void onClick(View v) {
                                           if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                                           } else {
                                               mLastClickTime = SystemClock.elapsedRealtime();
                                               url = Links.clean(textField.getText().toString());
                                               prgDialog.setMessage("Loading...");
                                               prgDialog.show();
                                               asynReadyToRun(); // get url(s)
                                           }
                                       }
                                   }
        );
        // ads events FB, Admob or Startapp
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            // Interstitial pacing: each opening counts up until the count equals adsInterDisplay.
            // Then a ready ad is shown and the count reset to 0. If no ad is ready, a load is
            // requested and the count is left as is, so the next opening tries again.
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
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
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
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
            if (MainActivity.counter == MainActivity.adsInterDisplay) {
                // FB interstitial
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
        // get intent URL
        if (getIntent().hasExtra("sharedurl")) {
            textField.setText(Links.clean(getIntent().getStringExtra("sharedurl")));
            url = textField.getText().toString();
            prgDialog.setMessage("Loading...");
            prgDialog.show();
            asynReadyToRun(); // get url(s)
            getIntent().removeExtra("sharedurl");
        }
    }

    // ready to Run main method
    void asynReadyToRun() {
        // clear lists
        videolist.clear();
        // Handlers only append, so the previous result must be cleared before each new fetch.
        imagelist.clear();
        m3u8list.clear();
        video = "";
        imagina = "";
        desc = "";

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // url is read again from the text field here and cleaned as the callers clean it, so
        // whatever the caller stored in url is replaced before use.
        url = Links.clean(textField.getText().toString());
        // check if url is valid
        if (Utils.firstMatch(url, "(http(s)?:\\/\\/[^\\s\"']+)").isEmpty()) {
            // When Utils.firstMatch finds nothing for the link pattern, no fetch starts, so the spinner has to
            // be closed here.
            if (prgDialog != null && prgDialog.isShowing())
                prgDialog.dismiss();
            Toast.makeText(getApplicationContext(), "Please Check your URL if Correct!", Toast.LENGTH_LONG).show();
        } else {
            url = Utils.firstMatch(url, "(http(s)?:\\/\\/[^\\s\"']+)"); // get url from the input
            // Arguments are url, method and body. A body is written only for post.
            new HtmlLoadTask(this).execute(url, "get", ""); // get html from a url
        }
    }

    // tampil dialog
    void mDialogAdvance() {
        // Handlers add pattern results without checking them, so null and empty entries are
        // removed first.
        imagelist.removeAll(Arrays.asList(null, ""));
        videolist.removeAll(Arrays.asList(null, ""));
        m3u8list.removeAll(Arrays.asList(null, ""));
        ArrayList<String> imageCheck = new ArrayList<>();
        if (imagelist.size() > 0) {
            for (int index = 0; index < imagelist.size(); index++) { // check image if contain http
                // Only entries that start with http, in any case, are kept. Image entries are
                // passed through Utils.unescape before being kept.
                if (imagelist.get(index).toLowerCase().startsWith("http")) {
                    imageCheck.add(Utils.unescape(imagelist.get(index)));
                }
            }
        }
        // The fields now point to new list objects, and later adds go to these.
        imagelist = imageCheck;
        ArrayList<String> videoCheck = new ArrayList<>();
        for (int index = 0; index < videolist.size(); index++) { // check video if contain http
            if (videolist.get(index).toLowerCase().startsWith("http")) {
                videoCheck.add(videolist.get(index));
            }
        }
        videolist = videoCheck;
        ArrayList<String> m3u8Check = new ArrayList<>();
        for (int index = 0; index < m3u8list.size(); index++) { // check m3u8 if contain http
            if (m3u8list.get(index).toLowerCase().startsWith("http")) {
                m3u8Check.add(m3u8list.get(index));
            }
        }
        m3u8list = m3u8Check;
        // destroy progress dialog
        if (prgDialog != null && prgDialog.isShowing())
            prgDialog.dismiss();
        // If nothing is left after filtering, there is nothing to offer, and only a toast is
        // shown.
        if (videolist.size() <= 0 && imagelist.size() <= 0 && m3u8list.size() <= 0) { // if there is no link(s)
            Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
        } else {
            // show dialog
            FragmentManager fm = getSupportFragmentManager();
            tube_video_downloader_newDownloadDialog editNameDialogFragment = new tube_video_downloader_newDownloadDialog();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("imagelist", imagelist);
            bundle.putStringArrayList("videolist", videolist);
            bundle.putStringArrayList("m3u8list", m3u8list);
            // Caps the text sent to the dialog at 200 chars: a 350-char caption keeps its first
            // 200. desc itself is shortened too.
            if (desc.length() > 200) {
                desc = desc.substring(0, 200);
            }
            bundle.putString("desc", desc);
            editNameDialogFragment.setArguments(bundle);
            // show can throw after the state has been saved. There is one retry that adds the
            // dialog with commitAllowingStateLoss, and then a toast.
            try {
                editNameDialogFragment.show(fm, "fragment_info");
            } catch (Exception e) {
                try {
                    fm.beginTransaction().add(editNameDialogFragment, "fragment_info").commitAllowingStateLoss();
                } catch (Exception retryError) {
                    Toast.makeText(this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    // options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    // options menu selections
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = false;
        int id = item.getItemId();
        // rate us or back button press event
        if (id == R.id.rateus) {
            // rate us
            Utils.openApp("com.tube_video_downloader_8", getApplicationContext());
            success = true;
        } else if (id == android.R.id.home) {
            View view = this.getCurrentFocus();
            if (view != null) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // back button press
            finish();
            return true;
        }
        // Items not handled here go to the superclass.
        return success || super.onOptionsItemSelected(item);
    }

    // paused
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

    // resumed
    @Override
    public void onResume() {
        super.onResume();
        // get intent URL
        try {
            if (getIntent().hasExtra("sharedurl")) {
                textField.setText(Links.clean(getIntent().getStringExtra("sharedurl")));
                url = textField.getText().toString();
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                asynReadyToRun(); // get url(s)
                getIntent().removeExtra("sharedurl");
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        // Shows results that arrived while the activity was stopped. mDialog is cleared first so
        // this happens only once.
        if (active & mDialog) {
            mDialog = false;
            mDialogAdvance();
        }
    }

    // started
    @Override
    protected void onStart() {
        super.onStart();
        active = true;
    }

    // stopped
    @Override
    protected void onStop() {
        super.onStop();
        active = false;
    }

    // Html returned from another class called
    void tumblr() {
        // video
        String videoId = Utils.firstMatch(html, "tube_video_downloader_8.com/video_file/.+?/tumblr_([^'\"/]+)");
        videolist.add("https://vt.tube_video_downloader_8.com/tumblr_" + videoId + ".mp4");
        // Same closing step as every handler: show the dialog now if active, otherwise leave
        // mDialog set for onResume.
        if (active) {
            if (counter != 5) {
                counter++;
            }
            mDialogAdvance(); // Show Dialog
        } else {

            mDialog = true;
        }
    }

    // Html returned from another class called
    public void vimeo() {
        String match = Utils.firstMatch(html, "property=\"og:image\" content=\"([^\"]+)\""); // load thumbnail
        imagelist.add(match);
        match = Utils.firstMatch(html, "property=\"og:description\" content=\"([^\"]+)\""); // load description
        desc = match;
        // The captured script text goes through Utils.unescape and is parsed as JSON. Each entry of
        // request.files.progressive gives one url. Any failure leaves videolist as it was.
        match = Utils.firstMatch(html, "function\\(e,a\\)\\{var t=(((?!;if).)+)"); // set string to decode
        try {
            JSONObject jObject = new JSONObject(Utils.unescape(match));
            int count = jObject.getJSONObject("request").getJSONObject("files").getJSONArray("progressive").length();
            JSONArray jsonArray = jObject.getJSONObject("request").getJSONObject("files").getJSONArray("progressive");
            if (count > 0) {
                for (int y = 0; y < jsonArray.length(); y++) {
                    JSONObject item = jsonArray.getJSONObject(y);
                    videolist.add(item.getString("url"));
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        // check if there is another link(s) available
        if (videolist.size() == 0) {
            // Used only when the JSON gave no links. Utils.allMatches with an mp4 link pattern then replaces
            // the whole list.
            videolist = Utils.allMatches(html, "(http[^\\s\"]+\\.mp4([^\\s\"]+)?)");
        }
        if (active) {
            if (counter != 5) {
                counter++;
            }
            mDialogAdvance(); // Show Dialog
        } else {
            mDialog = true;
        }
    }

    // Html returned from another class called
    public void vine() {
        // video & image
        try {
            // The two captured values are wrapped in a JSON object so that getString decodes their
            // JSON escapes. If either value breaks the JSON, both are skipped.
            JSONObject json = new JSONObject("{" + "\"thumbnailUrl\":\"" + Utils.firstMatch(html, "\"thumbnailUrl\":\"([^\"]+)\"")
                    + "\",\"" + "videoUrl" + "\":\"" + Utils.firstMatch(html, "\"videoUrl\":\"([^\"]+)\"") + "\"}");
            videolist.add(json.getString("videoUrl"));
            imagelist.add(json.getString("thumbnailUrl"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        desc = Utils.firstMatch(html, "\"description\":\"([^\"]+)\"");
        if (active) {
            if (counter != 5) {
                counter++;
            }
            mDialogAdvance(); // Show Dialog
        } else {
            mDialog = true;
        }
    }

    // Html returned from another class called
    public void instagram() {
        // image & video
        String match = Utils.firstMatch(html, "property=\"og:video\" content=\"([^\"]+)\"");
        videolist.add(match);
        match = Utils.firstMatch(html, "property=\"og:image\" content=\"([^\"]+)\"");
        imagelist.add(match);
        match = Utils.firstMatch(html, "\"caption\": \"([^\"]+)\"");
        desc = match;
        if (active) {
            if (counter != 5) {
                counter++;
            }
            mDialogAdvance(); // Show Dialog
        } else {

            mDialog = true;
        }
    }

    // Html returned from another class called
    public void dailymotion() {
        // video & image
        String match = Utils.firstMatch(html, "property=\"og:image\" content=\"([^\"]+)\"");
        imagelist.add(match);
        match = Utils.firstMatch(html, "property=\"og:description\" content=\"([^\"]+)\"");
        desc = match;
        // The lazy match stops before the first "}]}", so those three chars are added back to
        // close the object. For example, {"auto":[{"url":"x" becomes {"auto":[{"url":"x"}]}. An
        // empty match stays empty, fails to parse and is caught below.
        match = Utils.firstMatch(html, "\"qualities\":((.+?))\\}\\]\\}");
        match = (match.isEmpty()) ? match : match + "}]}";
        try {
            JSONObject qualities = new JSONObject(match);
            // Each quality key maps to an array of objects. Only urls that contain .mp4 are kept.
            for (int i = 0; i < qualities.length(); i++) {
                for (int j = 0; j < qualities.getJSONArray(qualities.names().get(i).toString()).length(); j++) {
                    match = qualities.getJSONArray(qualities.names().get(i).toString()).getJSONObject(j).getString("url");
                    if (match.contains(".mp4")) {
                        videolist.add(match);
                    }
                }
            }
        } catch (JSONException e) {
            e.getStackTrace();
        }
        // check if there is another link(s) available
        if (videolist.size() == 0) {
            videolist = Utils.allMatches(html, "(http[^\\s\"]+\\.mp4([^\\s\"]+)?)");
        }
        if (active) {
            if (counter != 5) {
                counter++;
            }
            mDialogAdvance(); // Show Dialog
        } else {
            mDialog = true;
        }
    }

}
