/*
 * Shows a dialog with one row for each of up to four image links, three video links and three m3u8
 * playlist links passed in its arguments, and lets the user rename, open and download them.
 * onCreateView removes duplicate links, reveals one row per link and wires every button. Each
 * download or preview button first builds a PermissionRequest for external storage write access,
 * and its answer comes back through onRequestPermissionsResult. Image and video rows hand their
 * URL to downloader, which builds a path under mBaseFolderPath, enqueues it with Downloads and
 * counts finished rows in item so the dialog can close itself. An m3u8 row instead starts the
 * inner async task, which fetches the playlist, appends its segments one after another to a single
 * .mp4 file, updates that row's progress bar and then switches the row to open, share and delete
 * buttons.
 */
package com.talretix.tube_ark;

import a.Downloads;
import a.Links;
import a.PermissionRequest;
import a.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Views and per-row state live in plain fields filled in onCreateView; each of the three m3u8 rows
 * has its own task, path, progress bar and progress text, matched by the digit suffix 1 to 3.
 */
public class tube_video_downloader_newDownloadDialog extends DialogFragment {
    Button openm3u81,openm3u82,openm3u83,sharem3u81,sharem3u82,sharem3u83,deletem3u81,deletem3u82,deletem3u83,copytext,cancel;
    EditText editimage1,editimage2,editimage3,editimage4,editvideo1,editvideo2,editvideo3;
    ImageButton image1,image2,image3,image4,video1,video2,video3;
    Button view1,view2,view3,view4,watch1,watch2,watch3,m3u81,m3u82,m3u83,m3u8stop1,m3u8stop2,m3u8stop3;
    LinearLayout linearimage1,linearimage2,linearimage3,linearimage4,linearvideo1,linearvideo2,linearvideo3,
            linearm3u81,linearm3u82,linearm3u83, btnleanerm3u81,btnleanerm3u82,btnleanerm3u83,
            progressleanerm3u81,progressleanerm3u82,progressleanerm3u83,finalleanerm3u81,finalleanerm3u82,finalleanerm3u83;
    /**
     * Decremented by downloader after each successful image or video enqueue while isM3u8There is
     * false; reaching zero dismisses the dialog.
     */
    int item;
    TextView textview,txtprogress1,txtprogress2,txtprogress3;
    String texttocopy;
    /**
     * Each holds the running task of that m3u8 row, or null before it starts and after its stop
     * button; the stop and cancel handlers check for null before cancelling.
     */
    AsyncTask asyncm3u81 = null,asyncm3u82 = null, asyncm3u83 = null;
    /**
     * Output file of each m3u8 row, set when its download starts and read later by the stop, open,
     * share and delete handlers of the same row.
     */
    String pathm3u81,pathm3u82,pathm3u83;
    /**
     * These empty lists are replaced in onCreateView by the lists taken from the fragment
     * arguments.
     */
    ArrayList<String> images = new ArrayList<>(),videos= new ArrayList<>(),m3u8= new ArrayList<>();
    ProgressBar progressbar1,progressbar2,progressbar3;
    ImageView vimage1,vimage2,vimage3,vimage4;
    PermissionRequest mPermission;
    /**
     * Request code given to every PermissionRequest built here and matched in
     * onRequestPermissionsResult; all buttons share it, so a result is tied to a button only
     * through whichever PermissionRequest mPermission holds at that moment.
     */
    final int REQUEST_WRITE_STORAGE = 123;
    /**
     * Set in onCreateView when the m3u8 argument list is non-empty; while it is true, downloader
     * never decrements item, so the dialog does not close itself.
     */
    boolean isM3u8There = false;

    /**
     * Starts a download for one image or video row and hides that row. The name typed in editText
     * is used as the file name when it is not empty; otherwise a name from Utils.newFileName() is used. In both
     * cases Links.extension(url) is appended to the name.
     */
    void downloader(String url, EditText editText,LinearLayout linearLayout){
        // Hides the soft keyboard left open from editing a name field; getCurrentFocus returns
        // null when no view has focus, and the step is skipped then.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        try {
            try {
                String path;
                // A name typed by the user wins and an emptied field falls back to
                // Utils.newFileName(). Example: field text abc gives mBaseFolderPath(), the
                // separator, abc and then whatever Links.extension(url) returns.
                if(!editText.getText().toString().isEmpty()){
                    path  = mBaseFolderPath() + File.separator + editText.getText().toString() +
                            Links.extension(url);
                }else {
                    path = mBaseFolderPath() + File.separator + Utils.newFileName() +
                            Links.extension(url);
                }
                // The preference keyed by R.string.keeppp defaults to true when unset and is
                // passed as the last argument of Downloads.enqueue.
                boolean keepcheck = MainActivity.sharedPref.getBoolean(getResources().getString(R.string.keeppp),true);
                // The value Downloads.enqueue returns is added to the shared
                // MainActivity.downloadid collection, so code outside this dialog can find
                // downloads started here.
                MainActivity.downloadid.add(Downloads.enqueue(getActivity(),url,path,keepcheck));
                // Toasts are shown only while the fragment is visible, so nothing pops up after
                // the dialog has been hidden or dismissed.
                if(isVisible()){
                    Toast.makeText(getActivity(), "Download started ...", Toast.LENGTH_LONG).show();
                }
                // Hiding the row takes its download button off screen, so the same link can't be
                // enqueued a second time from this row.
                linearLayout.setVisibility(View.GONE);
                if(!isM3u8There){
                    // Example: with two image rows, one video row and no m3u8 row, item starts at
                    // 3; the third successful call brings it to 0 and dismisses the dialog.
                    item--;
                    if(item == 0){
                        getDialog().dismiss();
                    }
                }
            }catch (Exception ex){
                // retry with a generated file name
                String path = mBaseFolderPath() + File.separator + Utils.newFileName() +
                        Links.extension(url);
                // Reached when any step of the first attempt threw; this attempt ignores the name
                // field and repeats the same enqueue, toast, hide and count steps with a generated
                // name.
                boolean keepcheck = MainActivity.sharedPref.getBoolean(getResources().getString(R.string.keeppp),true);
                MainActivity.downloadid.add(Downloads.enqueue(getActivity(),url,path,keepcheck));
                if(isVisible()){
                    Toast.makeText(getActivity(), "Download started ...", Toast.LENGTH_LONG).show();
                }
                linearLayout.setVisibility(View.GONE);
                if(!isM3u8There){
                    item--;
                    if(item == 0){
                        getDialog().dismiss();
                    }
                }
            }
        }catch (Exception e){
            // The failure toast appears only when the retry throws as well; the row stays visible
            // and item is unchanged, so the user can tap the link again.
            if(isVisible()){
                Toast.makeText(getActivity(),"Failed. Please try again or try Other link.",Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Returns the download folder: the path stored under R.string.base_folder_path, or, while that
     * preference still holds the marker "DEFAULT", the app-named folder at the external storage
     * root, which is then saved so later calls take the first branch.
     */
    String mBaseFolderPath(){
        String base_folder_path;
        if(!MainActivity.sharedPref.getString(getResources().getString(R.string.base_folder_path), "DEFAULT").equals("DEFAULT")){
            base_folder_path = MainActivity.sharedPref.getString(getResources().getString(R.string.base_folder_path), "DEFAULT");
            // File.mkdir creates only the last path element and its result is not checked, so the
            // path is returned whether or not the folder could be made.
            if(!new File(base_folder_path).exists()){
                new File(base_folder_path).mkdir();
            }
        }else {
            base_folder_path  = Environment.getExternalStorageDirectory()
                    + File.separator + getResources().getString(R.string.app_name);

            if(!new File(base_folder_path).exists()){
                new File(base_folder_path).mkdir();
            }
            // apply writes to disk asynchronously but updates the in-memory preferences at once,
            // so the very next call already reads the saved path and skips this branch.
            SharedPreferences.Editor editor = MainActivity.sharedPref.edit();
            editor.putString(getResources().getString(R.string.base_folder_path), base_folder_path);
            editor.apply();
        }
        return base_folder_path;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        try {
            // requestFeature must run before the dialog's content is set; an exception here is
            // swallowed so the dialog is still returned.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }catch (Exception e){
            e.getMessage();
        }
        // A touch outside the window does not close the dialog, so a stray tap can't dismiss it
        // while rows are downloading.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every view field is looked up before any listener is set; the listeners read these
        // fields when clicked, so the lookups must stay ahead of them.
        View view = inflater.inflate(R.layout.bottom_dialog_newdownload, container, false);
        editimage1 = view.findViewById(R.id.editimage1);
        editimage2 = view.findViewById(R.id.editimage2);
        editimage3 = view.findViewById(R.id.editimage3);
        editimage4 = view.findViewById(R.id.editimage4);
        image1 = view.findViewById(R.id.image1);
        image2 = view.findViewById(R.id.image2);
        image3 = view.findViewById(R.id.image3);
        image4 = view.findViewById(R.id.image4);
        vimage1 = view.findViewById(R.id.vimage1);
        vimage2 = view.findViewById(R.id.vimage2);
        vimage3 = view.findViewById(R.id.vimage3);
        vimage4 = view.findViewById(R.id.vimage4);
    // view
        view1 = view.findViewById(R.id.view1);
        view2 = view.findViewById(R.id.view2);
        view3 = view.findViewById(R.id.view3);
        view4 = view.findViewById(R.id.view4);
    // linear
        linearimage1 = view.findViewById(R.id.linearimage1);
        linearimage2 = view.findViewById(R.id.linearimage2);
        linearimage3 = view.findViewById(R.id.linearimage3);
        linearimage4 = view.findViewById(R.id.linearimage4);
    //video layout
        editvideo1 = view.findViewById(R.id.editvideo1);
        editvideo2 = view.findViewById(R.id.editvideo2);
        editvideo3 = view.findViewById(R.id.editvideo3);
        video1 = view.findViewById(R.id.video1);
        video2 = view.findViewById(R.id.video2);
        video3 = view.findViewById(R.id.video3);
        watch1 = view.findViewById(R.id.watch1);
        watch2 = view.findViewById(R.id.watch2);
        watch3 = view.findViewById(R.id.watch3);
    // linear parent
        linearvideo1 = view.findViewById(R.id.linearvideo1);
        linearvideo2 = view.findViewById(R.id.linearvideo2);
        linearvideo3 = view.findViewById(R.id.linearvideo3);
    // m3u8
        m3u81 = view.findViewById(R.id.m3u81);
        m3u82 = view.findViewById(R.id.m3u82);
        m3u83 = view.findViewById(R.id.m3u83);
    // parent linear
        linearm3u81 = view.findViewById(R.id.linearm3u81);
        linearm3u82 = view.findViewById(R.id.linearm3u82);
        linearm3u83 = view.findViewById(R.id.linearm3u83);
    // before dowload linear
        btnleanerm3u81 = view.findViewById(R.id.btnleanerm3u81);
        btnleanerm3u82 = view.findViewById(R.id.btnleanerm3u82);
        btnleanerm3u83 = view.findViewById(R.id.btnleanerm3u83);
    //during download linear
        progressleanerm3u81 = view.findViewById(R.id.progressleanerm3u81);
        progressleanerm3u82 = view.findViewById(R.id.progressleanerm3u82);
        progressleanerm3u83 = view.findViewById(R.id.progressleanerm3u83);
    //after linear
        finalleanerm3u81 = view.findViewById(R.id.finalleanerm3u81);
        finalleanerm3u82 = view.findViewById(R.id.finalleanerm3u82);
        finalleanerm3u83 = view.findViewById(R.id.finalleanerm3u83);
    //after done
        openm3u81 = view.findViewById(R.id.openm3u81);
        openm3u82 = view.findViewById(R.id.openm3u82);
        openm3u83 = view.findViewById(R.id.openm3u83);
        sharem3u81 = view.findViewById(R.id.sharem3u81);
        sharem3u82 = view.findViewById(R.id.sharem3u82);
        sharem3u83 = view.findViewById(R.id.sharem3u83);
        deletem3u81 = view.findViewById(R.id.deletem3u81);
        deletem3u82 = view.findViewById(R.id.deletem3u82);
        deletem3u83 = view.findViewById(R.id.deletem3u83);
        // progress
        progressbar1 = view.findViewById(R.id.progressbar1);
        progressbar2 = view.findViewById(R.id.progressbar2);
        progressbar3 = view.findViewById(R.id.progressbar3);
        txtprogress1 = view.findViewById(R.id.txtprogress1);
        txtprogress2 = view.findViewById(R.id.txtprogress2);
        txtprogress3 = view.findViewById(R.id.txtprogress3);
        // stop button
        m3u8stop1 = view.findViewById(R.id.m3u8stop1);
        m3u8stop2 = view.findViewById(R.id.m3u8stop2);
        m3u8stop3 = view.findViewById(R.id.m3u8stop3);
    //text copy
        textview = view.findViewById(R.id.textview);
        copytext = view.findViewById(R.id.copytext);

        cancel = view.findViewById(R.id.cancel);

        // The argument keys imagelist, videolist, m3u8list and desc are read here; the lists are
        // used as returned, with no null check.
        images = getArguments().getStringArrayList("imagelist");
        videos  = getArguments().getStringArrayList("videolist");
        m3u8  = getArguments().getStringArrayList("m3u8list");
        texttocopy = getArguments().getString("desc");
        // Checked before de-duplication, which can't empty a non-empty list, so the flag comes out
        // the same either way.
        if(m3u8.size() > 0){
            isM3u8There = true;
        }

        //remove the duplicate from link

        Set<String> uniqueImages = new HashSet<>();
        // Copying through a HashSet drops repeated links but also puts the list into hash
        // iteration order, so the row a link lands in need not follow the order it was passed in.
        // Example: two copies of one image link plus one other link leave two image rows.
        uniqueImages.addAll(images);
        images.clear();
        images.addAll(uniqueImages);

        Set<String> uniqueVideos = new HashSet<>();
        uniqueVideos.addAll(videos);
        videos.clear();
        videos.addAll(uniqueVideos);

        Set<String> uniqueM3u8 = new HashSet<>();
        uniqueM3u8.addAll(m3u8);
        m3u8.clear();
        m3u8.addAll(uniqueM3u8);

        // item counts the image and video rows still to download, of the 4 and 3 rows the layout
        // has. m3u8 rows are not counted; when any m3u8 row exists, the dialog never closes itself
        // and only the cancel button dismisses it.
        item = Math.min(images.size(), 4) + Math.min(videos.size(), 3);

        // Only indices 0 to 3 have a row; further images fall through the if chain and are never
        // shown, matching the cap of 4 used for item.
        for(int i =0;i<images.size();i++){
            if(i == 0){
                linearimage1.setVisibility(View.VISIBLE);
                try {
                    // A link containing .gif anywhere, in any letter case, gets the video
                    // file-type icon in place of the layout's default picture; an exception while
                    // loading the drawable is ignored and the row still appears.
                    if(images.get(i).toLowerCase().contains(".gif")){
                        vimage1.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.filetype_video));
                    }
                }catch (Exception e){
                    e.getStackTrace();
                }
                // The default name is Utils.newFileName() followed by the row index, so rows filled from the
                // same Utils.newFileName() value still get distinct names, for example a "0" and a "1" suffix.
                editimage1.setText(String.valueOf(Utils.newFileName()+String.valueOf(i)));
            }else if(i == 1){
                linearimage2.setVisibility(View.VISIBLE);
                try {
                    if(images.get(i).toLowerCase().contains(".gif")){
                        vimage2.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.filetype_video));
                    }
                }catch (Exception e){
                    e.getStackTrace();
                }
                editimage2.setText(String.valueOf(Utils.newFileName()+String.valueOf(i)));
            }else if(i == 2){
                linearimage3.setVisibility(View.VISIBLE);
                try {
                    if(images.get(i).toLowerCase().contains(".gif")){
                        vimage3.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.filetype_video));
                    }
                }catch (Exception e){
                    e.getStackTrace();
                }
                editimage3.setText(String.valueOf(Utils.newFileName()+String.valueOf(i)));
            }else if(i == 3){
                linearimage4.setVisibility(View.VISIBLE);
                try {
                    if(images.get(i).toLowerCase().contains(".gif")){
                        vimage4.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.filetype_video));
                    }
                }catch (Exception e){
                    e.getStackTrace();
                }
                editimage4.setText(String.valueOf(Utils.newFileName()+String.valueOf(i)));
            }
        }

        // Videos fill at most three rows; the rest are skipped the same way as extra images.
        for(int i =0;i<videos.size();i++){
            if(i == 0){
                linearvideo1.setVisibility(View.VISIBLE);
                editvideo1.setText(String.valueOf(Utils.newFileName()+String.valueOf(i)));
            }else if(i == 1){
                linearvideo2.setVisibility(View.VISIBLE);
                editvideo2.setText(String.valueOf(Utils.newFileName()+String.valueOf(i)));
            }else if(i == 2){
                linearvideo3.setVisibility(View.VISIBLE);
                editvideo3.setText(String.valueOf(Utils.newFileName()+String.valueOf(i)));
            }
        }

        // m3u8 rows are only made visible here; their output path is chosen when a download
        // starts, not now.
        for(int i =0;i<m3u8.size();i++){
            if(i == 0){
                linearm3u81.setVisibility(View.VISIBLE);
            }else if(i == 1){
                linearm3u82.setVisibility(View.VISIBLE);
            }else if(i== 2){
                linearm3u83.setVisibility(View.VISIBLE);
            }
        }

        // The description text and its copy button appear only for a non-empty desc argument.
        if (!texttocopy.isEmpty()) {
            textview.setVisibility(View.VISIBLE);
            copytext.setVisibility(View.VISIBLE);
            textview.setText(texttocopy);
        }

            // Each download or preview button builds a new PermissionRequest for write access
            // carrying its action as a Runnable and calls run on it; the Runnable reads the list
            // at a fixed index when it executes. Because mPermission is overwritten on each click,
            // tapping image1 and then image2 before answering the permission prompt leaves
            // onRequestPermissionsResult acting on image2's request.
            image1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPermission = new PermissionRequest
                            (new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            downloader(images.get(0),editimage1,linearimage1);
                                        }
                                    },REQUEST_WRITE_STORAGE);
                    mPermission.run(getActivity());
                }
            });
            image2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPermission = new PermissionRequest
                            (new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            downloader(images.get(1),editimage2,linearimage2);
                                        }
                                    },REQUEST_WRITE_STORAGE);
                    mPermission.run(getActivity());
                }
            });
            image3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPermission = new PermissionRequest
                            (new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            downloader(images.get(2),editimage3,linearimage3);
                                        }
                                    },REQUEST_WRITE_STORAGE);
                    mPermission.run(getActivity());
                }
            });
            image4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPermission = new PermissionRequest
                            (new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            downloader(images.get(3),editimage4,linearimage4);
                                        }
                                    },REQUEST_WRITE_STORAGE);
                    mPermission.run(getActivity());
                }
            });

            // The view buttons start tube_video_downloader_imageview with the image link under the
            // extra key src; any exception while starting it is swallowed, so a failed start shows
            // nothing.
            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPermission = new PermissionRequest
                            (new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Intent intent = new Intent(getActivity(), tube_video_downloader_imageview.class);
                                                intent.putExtra("src", images.get(0));
                                                getActivity().startActivity(intent);
                                            }catch (Exception e){
                                                e.getStackTrace();
                                            }
                                        }
                                    },REQUEST_WRITE_STORAGE);
                    mPermission.run(getActivity());
                }
            });
            view2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPermission = new PermissionRequest
                            (new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Intent intent = new Intent(getActivity(), tube_video_downloader_imageview.class);
                                                intent.putExtra("src", images.get(1));
                                                getActivity().startActivity(intent);
                                            }catch (Exception e){
                                                e.getStackTrace();
                                            }
                                        }
                                    },REQUEST_WRITE_STORAGE);
                    mPermission.run(getActivity());
                }
            });
            view3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPermission = new PermissionRequest
                            (new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Intent intent = new Intent(getActivity(), tube_video_downloader_imageview.class);
                                                intent.putExtra("src", images.get(2));
                                                getActivity().startActivity(intent);
                                            }catch (Exception e){
                                                e.getStackTrace();
                                            }
                                        }
                                    },REQUEST_WRITE_STORAGE);
                    mPermission.run(getActivity());
                }
            });
            view4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPermission = new PermissionRequest
                            (new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Intent intent = new Intent(getActivity(), tube_video_downloader_imageview.class);
                                                intent.putExtra("src", images.get(3));
                                                getActivity().startActivity(intent);
                                            }catch (Exception e){
                                                e.getStackTrace();
                                            }
                                        }
                                    },REQUEST_WRITE_STORAGE);
                    mPermission.run(getActivity());
                }
            });

            // The video buttons follow the image buttons but pass a video link, its name field and
            // its row to downloader.
            video1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPermission = new PermissionRequest
                            (new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            downloader(videos.get(0),editvideo1,linearvideo1);
                                        }
                                    },REQUEST_WRITE_STORAGE);
                    mPermission.run(getActivity());
                }
            });
            video2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPermission = new PermissionRequest
                            (new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            downloader(videos.get(1),editvideo2,linearvideo2);
                                        }
                                    },REQUEST_WRITE_STORAGE);
                    mPermission.run(getActivity());
                }
            });
            video3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPermission = new PermissionRequest
                            (new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            downloader(videos.get(2),editvideo3,linearvideo3);
                                        }
                                    },REQUEST_WRITE_STORAGE);
                    mPermission.run(getActivity());
                }
            });
            // The watch buttons start tube_video_downloader_videoPlayer with the link under the
            // extra key vid; unlike the view buttons, no exception is caught here.
            watch1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPermission = new PermissionRequest
                            (new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(getActivity(), tube_video_downloader_videoPlayer.class);
                                            intent.putExtra("vid", videos.get(0));
                                            getActivity().startActivity(intent);
                                        }
                                    },REQUEST_WRITE_STORAGE);
                    mPermission.run(getActivity());
                }
            });
            watch2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPermission = new PermissionRequest
                            (new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(getActivity(), tube_video_downloader_videoPlayer.class);
                                            intent.putExtra("vid", videos.get(1));
                                            getActivity().startActivity(intent);
                                        }
                                    },REQUEST_WRITE_STORAGE);
                    mPermission.run(getActivity());
                }
            });
            watch3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPermission = new PermissionRequest
                            (new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(getActivity(), tube_video_downloader_videoPlayer.class);
                                            intent.putExtra("vid", videos.get(2));
                                            getActivity().startActivity(intent);
                                        }
                                    },REQUEST_WRITE_STORAGE);
                    mPermission.run(getActivity());
                }
            });

            // Starting an m3u8 row swaps its button layout for the progress layout, picks a fresh
            // .mp4 path and launches an async task with the playlist URL and the method name get.
            // Task and path are stored in fields so the stop, open, share and delete buttons of
            // the same row can reach them.
            m3u81.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPermission = new PermissionRequest
                            (new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // AsyncTask.execute uses the serial executor by
                                            // default, so a second m3u8 row started while one is
                                            // running shows 0% until the first finishes.
                                            btnleanerm3u81.setVisibility(View.GONE);
                                            progressleanerm3u81.setVisibility(View.VISIBLE);
                                            pathm3u81 = mBaseFolderPath() + File.separator + Utils.newFileName() + ".mp4";
                                            // The task publishes whole percentages, so the bar's
                                            // maximum is 100; resetting to 0 clears any value left
                                            // from before.
                                            progressbar1.setMax(100);
                                            progressbar1.setProgress(0);
                                            //pass layouts,path,progress,textview
                                            asyncm3u81 = new async(progressleanerm3u81,finalleanerm3u81,pathm3u81, progressbar1,txtprogress1).execute(m3u8.get(0), "get", "");
                                        }
                                    },REQUEST_WRITE_STORAGE);
                    mPermission.run(getActivity());
                }
            });
            m3u82.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPermission = new PermissionRequest
                            (new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            btnleanerm3u82.setVisibility(View.GONE);
                                            progressleanerm3u82.setVisibility(View.VISIBLE);
                                            pathm3u82 = mBaseFolderPath() + File.separator + Utils.newFileName() + ".mp4";
                                            progressbar2.setMax(100);
                                            progressbar2.setProgress(0);
                                            //pass layouts,path,progress,textview
                                            asyncm3u82 = new async(progressleanerm3u82,finalleanerm3u82,pathm3u82, progressbar2,txtprogress2).execute(m3u8.get(1), "get", "");
                                        }
                                    },REQUEST_WRITE_STORAGE);
                    mPermission.run(getActivity());
                }
            });
            m3u83.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPermission = new PermissionRequest
                            (new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            btnleanerm3u83.setVisibility(View.GONE);
                                            progressleanerm3u83.setVisibility(View.VISIBLE);
                                            pathm3u83 = mBaseFolderPath() + File.separator + Utils.newFileName() + ".mp4";
                                            progressbar3.setMax(100);
                                            progressbar3.setProgress(0);
                                            //pass layouts,path,progress,textview
                                            asyncm3u83 = new async(progressleanerm3u83,finalleanerm3u83,pathm3u83, progressbar3,txtprogress3).execute(m3u8.get(2), "get", "");
                                        }
                                    },REQUEST_WRITE_STORAGE);
                    mPermission.run(getActivity());
                }
            });
            // Stop cancels the row's task with interruption, clears the field so a second tap does
            // nothing, hides the whole row and deletes the partial output; a row that was never
            // started has a null task and is left alone.
            m3u8stop1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(asyncm3u81!=null) {
                        asyncm3u81.cancel(true);
                        asyncm3u81 = null;
                        linearm3u81.setVisibility(View.GONE);
                        File file = new File(pathm3u81);
                        if (file.exists())
                            if (file.delete()) {
                            }
                    }
                }
            });
            m3u8stop2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(asyncm3u82!=null){
                        asyncm3u82.cancel(true);
                        asyncm3u82 = null;
                        linearm3u82.setVisibility(View.GONE);
                        File file = new File(pathm3u82);
                        if (file.exists()) {
                            if(file.delete()){
                            }
                        }
                    }
                }
            });
            m3u8stop3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(asyncm3u83!=null){
                        asyncm3u83.cancel(true);
                        asyncm3u83 = null;
                        linearm3u83.setVisibility(View.GONE);
                        File file = new File(pathm3u83);
                        if (file.exists()) {
                            if(file.delete()){
                            }
                        }
                    }
                }
            });
            // Open, share and delete sit in the final layout, which onPostExecute makes visible
            // after a successful run, so the row's path field has been set by the time they are
            // tapped.
            openm3u81.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.openFile(pathm3u81,getActivity());
                }
            });
            openm3u82.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.openFile(pathm3u82,getActivity());
                }
            });
            openm3u83.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.openFile(pathm3u83,getActivity());
                }
            });
            // The share buttons hand Utils.shareFile the same path the task wrote to.
            sharem3u81.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.shareFile(pathm3u81,getActivity());
                }
            });
            sharem3u82.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.shareFile(pathm3u82,getActivity());
                }
            });
            sharem3u83.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.shareFile(pathm3u83,getActivity());
                }
            });
            deletem3u81.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row is hidden only when the file still exists, and the toast also needs
                    // the delete to succeed and the fragment to be visible; if the file is already
                    // gone, the tap changes nothing.
                    File file = new File(pathm3u81);
                    if (file.exists()) {
                        boolean fileDeleted = file.delete();
                        linearm3u81.setVisibility(View.GONE);
                        if (isVisible() && fileDeleted) {
                                Toast.makeText(getContext(), "File has been deleted!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            deletem3u82.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    File file = new File(pathm3u82);
                    if (file.exists()) {
                        boolean fileDeleted = file.delete();
                        linearm3u82.setVisibility(View.GONE);
                        if (isVisible() && fileDeleted) {
                                Toast.makeText(getContext(), "File has been deleted!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            deletem3u83.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    File file = new File(pathm3u83);
                    if (file.exists()) {
                        boolean fileDeleted = file.delete();
                        linearm3u83.setVisibility(View.GONE);
                        if (isVisible() && fileDeleted) {
                                Toast.makeText(getContext(), "File has been deleted!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            // Copies the text shown in textview, which was set from texttocopy and is not edited
            // anywhere here, so both hold the same value.
            copytext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.copyToClipboard(getActivity(), textview.getText().toString());
                    if(isVisible()){
                        Toast.makeText(getActivity(), "Text Copied!", Toast.LENGTH_LONG).show();
                    }
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel stops every m3u8 task that was started before dismissing; unlike the
                    // stop buttons it neither deletes their partial files nor clears the task
                    // fields.
                    if (asyncm3u81 != null)
                        asyncm3u81.cancel(true);
                    if (asyncm3u82 != null)
                        asyncm3u82.cancel(true);
                    if (asyncm3u83 != null)
                        asyncm3u83.cancel(true);
                    getDialog().dismiss();
                }
            });

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 123 is handled; grantResults[0] is the single write permission each
        // request asks for, and an empty array, which the platform sends when the request is
        // interrupted, counts as denied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The follow-up is posted 500 ms later on the thread that built the Handler,
                    // the main thread here, and then calls onGranted or onDenied on whichever
                    // PermissionRequest mPermission holds at that moment.
                    new Handler().postDelayed(new Runnable() {

                        public void run() {
                            mPermission.onGranted(getActivity());
                        }
                    }, 500);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            mPermission.onDenied(getActivity());
                        }
                    }, 500);
                }
                break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            try {
                // Stretches the window to full width with height fitted to its content; this runs
                // in onStart because the dialog's window exists by then, and getDialog is checked
                // since it can return null.
                dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            }catch (Exception e){
                e.getMessage();
            }
        }
    }

    /**
     * Downloads one m3u8 stream on a background thread. The arguments are the playlist URL, the
     * HTTP method name and a third value that is never read. It returns "done" once every segment
     * has been written, or "" when the playlist cannot be fetched, holds no entries or a segment
     * fails, so onPostExecute never receives null.
     */
    class async extends AsyncTask<String, String, String> {
        /**
         * linearTwo is the row's progress layout, hidden on success, and linearThree its final
         * layout, shown on success; progress and textProgress display the percentage.
         */
        LinearLayout linearTwo, linearThree;
        String pathtosave;
        ProgressBar progress;
        TextView textProgress;

        /**
         * Keeps the views and output path of the row that started the task, so updates go to that
         * row even when other rows start later.
         */
        async(LinearLayout linearTwo, LinearLayout linearThree, String pathtosave, ProgressBar progress, TextView textProgress) {
            this.linearTwo = linearTwo;
            this.linearThree = linearThree;
            this.pathtosave = pathtosave;
            this.progress = progress;
            this.textProgress = textProgress;
        }

        @Override
        protected String doInBackground(String... params) {
            // Sets a permit-all StrictMode thread policy on the background thread running this
            // task.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
            String result = "";

            StringBuilder response  = new StringBuilder("");
            try {
                // params[0] is the playlist URL and params[1] the method name, upper-cased so get
                // becomes GET; connect and read timeouts are 15000 ms, that is 15 seconds each.
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(params[0]).openConnection();
                urlConnection.setRequestMethod(params[1].toUpperCase());
                urlConnection.setReadTimeout(15000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.109 Safari/537.36");
                urlConnection.setUseCaches(false);
                // getResponseCode sends the request. HttpURLConnection follows same-protocol
                // redirects on its own, so a 301, 302 or 303 status usually reaches this check
                // when the redirect switches protocol, such as from http to https.
                int status = urlConnection.getResponseCode();
                boolean redirect = false;
                if (status != HttpURLConnection.HTTP_OK) {
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_SEE_OTHER)
                        redirect = true;
                }
                // At most one redirect is followed here. The Location value must be an absolute
                // URL, since a missing or relative value makes new URL throw
                // MalformedURLException, an IOException that the outer catch turns into "".
                if (redirect) {
                    String newUrl = urlConnection.getHeaderField("Location");
                    urlConnection.disconnect();
                    urlConnection = (HttpURLConnection) new URL(newUrl).openConnection();
                    // The follow-up request always uses GET, whatever method params[1] asked for.
                    urlConnection.setRequestMethod("get".toUpperCase());
                    urlConnection.setReadTimeout(15000);
                    urlConnection.setConnectTimeout(15000);
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.109 Safari/537.36");
                    urlConnection.setUseCaches(false);
                }
                try {
                    // The playlist is read line by line into response with the platform default
                    // charset, each line ending in a newline. For a status of 400 or more,
                    // getInputStream throws and the task returns "".
                    BufferedReader bufReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line;
                    while ((line = bufReader.readLine()) != null) {
                        response.append(line).append("\n");
                    }
                    bufReader.close();
                } catch (Exception e) {
                    return result;
                } finally {
                    // Runs on both the success and failure paths, so the playlist connection is
                    // closed before any segment is fetched.
                    urlConnection.disconnect();
                }
            } catch (IOException e) {
                return result;
            }

            // Each entry of segmentUrls becomes one segment. Segments are appended to pathtosave in
            // list order, so that order decides the byte order of the output file.
            ArrayList<String> segmentUrls = Links.playlistEntries(response.toString());

            // An empty entry list from Links.playlistEntries ends the task with "" and no file is
            // created.
            if (!(segmentUrls.size() > 0)) {
                return result;
            }
            try {
                for (int j = 0; j < segmentUrls.size(); j++) {
                    // Cancellation is checked before each segment, inside the read loop and again
                    // before writing; a break leaves the loop and the method returns "done", which
                    // AsyncTask then hands to onCancelled instead of onPostExecute.
                    if (isCancelled()) break;
                    try {
                        // Progress is published before segment j is fetched: with 3 entries, j =
                        // 0, 1 and 2 give 33, 66 and 100, so 100% shows while the last segment is
                        // still downloading. Dividing as double keeps the fraction until the int
                        // cast truncates it.
                        publishProgress(String.valueOf((int) (((double) (j + 1) / segmentUrls.size()) * 100)));
                        // Entries without an "http" prefix are treated as relative. Their scheme
                        // and host come from this task's playlist URL, and if that URL is malformed
                        // the entry stays unchanged and then fails in new URL below.
                        if(!segmentUrls.get(j).startsWith("http")) {
                            try {
                                // Only protocol and host go to Links.hostUrl, so neither a port
                                // nor the playlist's own directory becomes part of the prefix; the
                                // entry string is appended unchanged.
                                segmentUrls.set(j,(Links.hostUrl(new URL(params[0]).getProtocol(), new URL(params[0]).getHost()) + segmentUrls.get(j)));
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                        }
                        // url.openStream opens a new connection with default settings, without the
                        // timeouts or the User-Agent header set on the playlist request.
                        URL url = new URL(segmentUrls.get(j));
                        InputStream inputStream = new BufferedInputStream(url.openStream());

                        // Each segment is gathered whole in memory through a 1024-byte buffer
                        // before any of it is written, so the file only receives complete segments
                        // and memory use grows with the largest segment.
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int n;
                        try {
                            while (-1 != (n = inputStream.read(buffer))) {
                                // Breaking out here leaves a partial buffer, which the check below
                                // keeps out of the file. The stop buttons delete the file after
                                // cancelling.
                                if (isCancelled()) break;
                                outputStream.write(buffer, 0, n);
                            }
                        } finally {
                            // The finally block closes the network stream even when a read throws;
                            // that IOException then reaches the catch at the end of this segment's
                            // try block.
                            inputStream.close();
                        }
                        outputStream.close();
                        byte[] segmentBytes = outputStream.toByteArray();
                        if (isCancelled()) break;

                        // The file is opened with append set to true, so each segment lands after
                        // the previous one. A file already at this path would keep its old bytes
                        // at the front, which is why each new run gets a fresh name from
                        // mBaseFolderPath and Utils.newFileName().
                        FileOutputStream fos = new FileOutputStream(new File(Uri.parse(pathtosave).getPath()), true);
                        // The file is reopened, written and closed once per segment; a write
                        // failure throws IOException and ends the task with "", leaving earlier
                        // segments in the file.
                        fos.write(segmentBytes);
                        fos.close();

                    } catch (IOException e) {
                        // A segment that can't be fetched or written fails the download.
                        e.printStackTrace();
                        return result;
                    }
                }
            } catch (Exception e) {
                // A non-IOException thrown inside the loop lands here, and execution then
                // continues to the "done" result below.
                e.getStackTrace();
            }
            result = "done";
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s.equals("done")){
                // Success hides the progress layout and reveals the final layout holding the open,
                // share and delete buttons.
                linearTwo.setVisibility(View.GONE);
                linearThree.setVisibility(View.VISIBLE);
                // On success the finished file is handed to Utils.scanMedia before the toast. This only runs
                // when the task was not cancelled, because AsyncTask calls onCancelled instead of
                // onPostExecute after cancel.
                Utils.scanMedia(new File(pathtosave), getActivity());
                if(isVisible()){
                    Toast.makeText(getActivity(), "Downloaded Successful.", Toast.LENGTH_LONG).show();
                }
            }else {
                // Any other result is "", from a fetch, playlist or segment failure; it shows the
                // failure toast and leaves the progress layout showing its last percentage.
                if(isVisible()){
                    Toast.makeText(getActivity(), "failed download.", Toast.LENGTH_LONG).show();
                }
            }

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // values[0] is the percentage string from publishProgress, parsed back to an int; for
            // example "66" sets the bar to 66 of 100 and the text to Downloading ... 66%.
            progress.setProgress(Integer.valueOf(values[0]));
            textProgress.setText("Downloading ... " + values[0] + "%");
        }
    }
}
