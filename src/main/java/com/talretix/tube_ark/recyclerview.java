/*
 * Shows the media files of the download folder as a sorted list with a title search, lets the user
 * pick another folder, and shows an ad banner. onCreate sets up the window, the banner and the
 * folder button, then runs a storage PermissionRequest whose Runnable shows the folder on the
 * button and calls loadMedia. loadMedia clears allFiles and refills it through loadFiles, which
 * reads the folder that mBaseFolderPath resolves from MainActivity.sharedPref. Search builds a
 * filtered copy of allFiles on each keystroke. Picker and copy results arrive in onActivityResult,
 * and a permission grant restarts the activity after 500 ms.
 */
package com.talretix.tube_ark;

import a.PermissionRequest;
import a.Utils;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import b.FacebookAds;
import b.StartApp;

import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdSize;
import com.macao.directorypicker.directoryPicker;
import com.macao.directorypicker.directoryPickerConfig;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class recyclerview extends AppCompatActivity implements SearchView.OnQueryTextListener, tube_video_downloader_dialog_rename.OnCompleteListener{

    private RecyclerView mRecyclerView;
    /**
     * Full, unfiltered list of entries. loadFiles hands this same list to the adapter, and
     * onQueryTextChange filters from it, so it must be refilled only through loadMedia.
     */
    public ArrayList<recylerview_map_adapter> allFiles = new ArrayList<>();
    PermissionRequest mPermission;
    /**
     * Both PermissionRequests use this code, so onRequestPermissionsResult treats the
     * folder-button request and the startup request the same way.
     */
    final int CODE_REQUEST_PERMISSION_STORAGE = 123;
    /**
     * Passed both as a picker extra and as the startActivityForResult code; onActivityResult
     * matches the picker's answer by it.
     */
    final int REQUEST_DIRECTORY = 8729;
    public String folderName = "";
    Button dir;
    /**
     * Static and read by the copy branch of onActivityResult; while it is empty, that branch only
     * shows the error toast.
     */
    public static String filepath = "";
    static int ACTIVITY_CODE_REQUEST_PATH = 234;

    /**
     * Reached from the folder button's permission Runnable; the chosen path comes back in
     * onActivityResult under REQUEST_DIRECTORY.
     */
    void dirPicker(){
        Intent intent = new Intent(recyclerview.this, directoryPicker.class);
        //We set up our directoryPickerConfig object
        intent.putExtra(String.valueOf(directoryPickerConfig.CREATE_NEW_DIRECTORY_WITH_THIS_NAME), "");
        intent.putExtra(String.valueOf(directoryPickerConfig.ALLOW_READ_EXTERNAL_STORAGE), true);
        intent.putExtra(String.valueOf(directoryPickerConfig.ACTIVITY_CODE_REQUEST), REQUEST_DIRECTORY);
        startActivityForResult(intent, REQUEST_DIRECTORY);
    }


    /**
     * Only appends to array, so callers clear it first. When listFiles returns null for a missing
     * or unreadable folder, nothing is added, sorted or installed, and the old adapter stays on
     * screen.
     */
    void loadFiles(ArrayList<recylerview_map_adapter> array, RecyclerView recyclerView){
        File[] dirFiles = new File(mBaseFolderPath()).listFiles();
        if (dirFiles != null) {
            for (File file : dirFiles) {
                // Entries pass either when they are files accepted by Utils.isVideo, or when any of Utils.isAudio, Utils.isImage
                // or Utils.isOtherFile accepts the path. That second group of checks applies to directories too.
                if((!file.isDirectory() && Utils.isVideo(file.getAbsolutePath())) || (Utils.isAudio(file.getAbsolutePath()) || Utils.isImage(file.getAbsolutePath()) || Utils.isOtherFile(file.getAbsolutePath()))){
                    array.add(new recylerview_map_adapter(file.getAbsolutePath(),file.getName(), file.lastModified()));
                }
            }

            // Newest files first
            Collections.sort(array, new Comparator<recylerview_map_adapter>() {
                @Override
                public int compare(recylerview_map_adapter one, recylerview_map_adapter two) {
                    // Comparing two against one reverses the natural order: with times 200 and
                    // 100, the entry modified at 200 sorts first.
                    return two.getLastModifed().compareTo(one.getLastModifed());
                }
            });

            // A new adapter is built on every load instead of updating the old one, which also
            // drops any search filter that was showing.
            recylerview_adapter adapter = new recylerview_adapter(recyclerview.this, array);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();



        }


    }

    /**
     * Without the clear, each reload after a rename, copy or folder change would list every entry
     * again.
     */
    public void loadMedia(){
        allFiles.clear();
        loadFiles(allFiles, mRecyclerView);
    }

    /**
     * Returns the saved folder, or builds the default one and saves it; in both cases it creates
     * the folder when it does not exist. A stored value of "DEFAULT" counts as no value.
     */
    String mBaseFolderPath(){
        String path;
        if (!MainActivity.sharedPref.getString(getResources().getString(R.string.FolderPath), "DEFAULT").equals("DEFAULT")){
            path = MainActivity.sharedPref.getString(getResources().getString(R.string.FolderPath), "DEFAULT");
            if(!(new File(path).exists())){
                new File(path).mkdir();
            }

        }
        else {
            path = Environment.getExternalStorageDirectory()+ File.separator +getResources().getString(R.string.FolderName);
            if(!(new File(path).exists())){
                new File(path).mkdir();
            }
            // Saving the default path makes the next call take the first branch, so the path stays
            // fixed even if the folder name resource changes later.
            SharedPreferences.Editor editor = MainActivity.sharedPref.edit();
            editor.putString(getResources().getString(R.string.FolderPath), path);
            editor.apply();
        }
        return path;

    }









    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Copy result: needs both a source in filepath and result data, otherwise the error toast
        // is shown.
        if (requestCode == ACTIVITY_CODE_REQUEST_PATH) {
            if (!filepath.isEmpty() && data != null){
                File sourceFile = new File(filepath);
                File targetDir = new File(data.getStringExtra(String.valueOf(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS)));
                try {
                    // The list is reloaded before the media store calls, so the toast and new list
                    // show even if those calls are slow; only an IOException from the copy leads
                    // to the error toast.
                    Utils.copyFile(sourceFile, targetDir, true);
                    loadMedia();
                    Toast.makeText(this, "Moved Successful." , Toast.LENGTH_SHORT).show();
                    Utils.removeFromMediaStore(sourceFile, recyclerview.this);
                    Utils.scanMedia(targetDir, recyclerview.this);
                } catch (IOException e) {
                    Toast.makeText(getApplicationContext(), "Sorry we can't move file. try Other file!", Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(getApplicationContext(), "Sorry we can't move file. try Other file!", Toast.LENGTH_LONG).show();

            }

        }
        else if (requestCode == REQUEST_DIRECTORY) {
            // Without result data the saved folder, the button text and the list all stay as they
            // were.
            if(data != null) {
                SharedPreferences.Editor editor = MainActivity.sharedPref.edit();
                // Once saved, mBaseFolderPath returns this folder, so loadMedia below reads the
                // new location.
                editor.putString(getResources().getString(R.string.FolderPath), data.getStringExtra(String.valueOf(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS)));
                editor.apply();
                dir.setText(data.getStringExtra(String.valueOf(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS)));
                loadMedia();

            }
        }

    }

    @Override
    public void renameFromDialog(){
        // Called by the rename dialog so the list shows the new name; a full reload also re-sorts
        // by modification time.
        loadMedia();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure to go fullscreen is swallowed so the rest of onCreate still runs.
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        catch (Exception e){
            e.getStackTrace();
        }
        setContentView(R.layout.recylerview);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.downloadName));
            getSupportActionBar().setHomeButtonEnabled(true);


        }
        // The resource value picks the banner source: "1", "2" or "3"; any other value shows no
        // banner.
        if (getResources().getString(R.string.AD_SELECTION).toLowerCase().equals("1")) {
            try {
                // nextInt(2) yields 0 or 1, so each branch runs about half the time.
                switch (new Random().nextInt(2)) {
                    case 0:
                        b.AdMobBanner.show(this,(LinearLayout) findViewById(R.id.bannerView));
                        break;
                    case 1:
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        int width = displayMetrics.widthPixels;
                        if (getResources().getString(R.string.RESPONSIVE_BANNER).toLowerCase().equals("on")) {
                            // The 280 by 150 size is used only when the width in dp, less 70, is
                            // at least 280; a width of 360 dp gives 290 and passes, while 320 dp
                            // gives 250 and falls back to the default banner.
                            if (Utils.pxToDp(width, this) - 70 >= 280) {
                                b.AdMobBanner.show(this,(LinearLayout) findViewById(R.id.bannerView), new AdSize(280, 150));

                            } else {

                                b.AdMobBanner.show(this, (LinearLayout) findViewById(R.id.bannerView));
                            }

                        } else {
                            b.AdMobBanner.show(this,(LinearLayout) findViewById(R.id.bannerView));

                        }
                        break;
                }
            }
            catch (Exception e){
                // If the chosen banner throws, a default banner is tried once more, and a second
                // failure is swallowed.
                try {
                    b.AdMobBanner.show(this, (LinearLayout) findViewById(R.id.bannerView));

                } catch (Exception e2) {
                    e2.getStackTrace();
                }
            }
        }
        else if(getResources().getString(R.string.AD_SELECTION).toLowerCase().equals("2")){
            try {
                StartAppSDK.init(this, StartApp.appId, true);
                LinearLayout layout = (LinearLayout) findViewById(R.id.bannerView);
                Banner startAppBanner = new Banner(this);
                layout.addView(startAppBanner);
            }
            catch (Exception e){

                e.getStackTrace();


            }
        }
        else if(getResources().getString(R.string.AD_SELECTION).toLowerCase().equals("3")){
            try {
                LinearLayout adContainer = (LinearLayout) findViewById(R.id.bannerView);
                AdView adView = new AdView(this, FacebookAds.placementId, com.facebook.ads.AdSize.BANNER_320_50);
                adContainer.addView(adView);
                adView.loadAd();


            }
            catch (Exception e){

                e.getStackTrace();


            }

        }
        dir = (Button) findViewById(R.id.dir);
        dir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new PermissionRequest with a Runnable that opens the directory picker.
                mPermission = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        new Runnable() {
                            @Override
                            public void run() {
                                dirPicker();
                            }
                        },CODE_REQUEST_PERMISSION_STORAGE);
                // Replaces mPermission, so a later denial in onRequestPermissionsResult is sent to
                // this newest request.
                mPermission.run(recyclerview.this);

            }
        });
        folderName = getResources().getString(R.string.FolderName);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        // At startup the folder text and the list load only through this Runnable, so the list
        // stays empty until PermissionRequest runs it.
        mPermission = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new Runnable() {
                    @Override
                    public void run() {
                        dir.setText(mBaseFolderPath());
                        loadMedia();

                    }
                },CODE_REQUEST_PERMISSION_STORAGE);
        mPermission.run(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search, menu);
        SearchView searchView = (SearchView)MenuItemCompat.getActionView(menu.findItem(R.id.search));
        // The activity itself receives text changes, so every keystroke calls onQueryTextChange.
        searchView.setOnQueryTextListener(recyclerview.this);

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering is a case-insensitive substring match on titles from allFiles. An empty
                // query matches every entry.
                ArrayList<recylerview_map_adapter> search = new ArrayList<>();

                for(int i =0;i < allFiles.size();i++){
                    if(allFiles.get(i).getTitle().toLowerCase().contains(newText.toLowerCase())){
                        search.add(allFiles.get(i));
                    }
                }


                // A new adapter over the filtered copy is installed, so allFiles itself is left
                // intact for the next query.
                recylerview_adapter adapter = new recylerview_adapter(this, search);
                mRecyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                // Returning false leaves any default handling of the text change to the
                // SearchView.
                return false;

            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit does nothing more, because filtering has already happened as the text
                // changed.
                return false;
            }

            @Override
            public void onRequestPermissionsResult ( int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults){
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                switch (requestCode) {
                    case CODE_REQUEST_PERMISSION_STORAGE:

                        // Only the first result is checked; an empty results array counts as a
                        // denial.
                        if (grantResults.length > 0
                                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    // Finishing and starting the same intent reruns onCreate with
                                    // the permission granted, so the startup Runnable loads the
                                    // list; after a grant from the folder button this restarts the
                                    // screen rather than opening the picker.
                                    finish();
                                    startActivity(getIntent());

                                }
                            },500);

                        } else {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    // On denial, mPermission.onDenied is called after the same 500 ms
                                    // delay.
                                    mPermission.onDenied(recyclerview.this);

                                }
                            },500);

                        }
                        break;
                }
            }

    @Override
    public void onResume() {
        super.onResume();



    }
}
