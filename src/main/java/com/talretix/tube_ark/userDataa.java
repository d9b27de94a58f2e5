/*
 * Turns a list of instagram.usermapdata items into grid rows, each with the item's picture loaded
 * through Picasso, a player badge for videos, and a download button. The row frame and the button
 * both send clicks to the holder's single onClick. That method reads the item at the current
 * adapter position and either opens a viewer activity or wraps the item's URL in a downloadTask
 * behind a storage PermissionRequest. The task looks up the folder through the adapter's
 * mBaseFolderPath, which follows the same rule and preference key as userData's.
 */
package com.talretix.tube_ark;

import a.Downloads;
import a.Links;
import a.PermissionRequest;
import a.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

class userDataa extends RecyclerView.Adapter<userDataa.ViewHolder> {
    PermissionRequest mPermission;
    final Activity activity;
    ArrayList<instagram.usermapdata> mData;

    userDataa(Activity activity, ArrayList<instagram.usermapdata> mData) {
        this.mData = mData;
        this.activity = activity;
    }


    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Same folder rule as userData.mBaseFolderPath, read through the adapter's activity. Both use
     * the defFolderPath key, so whichever runs first stores the default path for the other.
     */
    String mBaseFolderPath() {
        String path;
        if (!MainActivity.sharedPref.getString(this.activity.getResources().getString(R.string.defFolderPath), "DEFAULT").equals("DEFAULT")) {
            path = MainActivity.sharedPref.getString(this.activity.getResources().getString(R.string.defFolderPath), "DEFAULT");
            if (!new File(path).exists()) {
                new File(path).mkdir();
            }
        } else {
            path = Environment.getExternalStorageDirectory() + File.separator + this.activity.getResources().getString(R.string.folder);
            if (!new File(path).exists()) {
                new File(path).mkdir();
            }
            SharedPreferences.Editor editor = MainActivity.sharedPref.edit();
            editor.putString(this.activity.getResources().getString(R.string.defFolderPath), path);
            editor.apply();
        }
        return path;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final instagram.usermapdata usermapdata = mData.get(position);
        // Reset first because holders are reused. Without it, a picture row could keep the badge
        // of a video row bound earlier.
        holder.iconplayer.setVisibility(View.GONE);
        // Rows whose picture URL does not start with "http" get neither a thumbnail nor a video
        // badge; a reused row's old thumbnail is cleared.
        if (usermapdata.getPicture().startsWith("http")) {
            if (usermapdata.getIsVideo()) {
                holder.iconplayer.setVisibility(View.VISIBLE);
            }
            // An exception thrown while building the Picasso request is swallowed, so binding
            // continues with whatever the thumbnail showed before.
            try {
                Picasso.with(this.activity).load(usermapdata.getPicture()).into(holder.thumbnail);
            } catch (Exception e) {
                e.getStackTrace();
            }
        } else {
            Picasso.with(this.activity).cancelRequest(holder.thumbnail);
            holder.thumbnail.setImageDrawable(null);
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rowlayoutinstadata, parent, false);
        return new ViewHolder(this, v);
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final userDataa adapter;
        private FrameLayout framelayout;
        ImageView iconplayer;
        ImageView thumbnail;
        private Button download;

        /**
         * The adapter reference lets this static holder class reach mData and the activity on
         * click. One listener serves both views and branches on the view id.
         */
        ViewHolder(userDataa adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            this.thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            this.iconplayer = (ImageView) itemView.findViewById(R.id.iconplayer);
            this.download = (Button) itemView.findViewById(R.id.download);
            this.framelayout = (FrameLayout) itemView.findViewById(R.id.framelayout);
            this.framelayout.setOnClickListener(this);
            this.download.setOnClickListener(this);
        }

        public void onClick(View v) {
            // The position is read at click time, so the item matches the row's current binding
            // rather than the one at creation.
            instagram.usermapdata usermapdata = this.adapter.mData.get(getAdapterPosition());
            String url;
            // The frame opens a viewer: videos go to the player with extra "vid", pictures to the image
            // view with extra "src".
            if (v.getId() == R.id.framelayout) {
                Intent i;
                if (usermapdata.getIsVideo()) {
                    try {
                        i = new Intent(this.adapter.activity, tube_video_downloader_dplayer.class);
                        i.putExtra("vid", usermapdata.getVideo());
                        this.adapter.activity.startActivity(i);
                        // Returning skips the picture-viewer code below. A failure to start the
                        // player is swallowed and does not fall through.
                        return;
                    } catch (Exception ec) {
                        ec.getStackTrace();
                        return;
                    }
                }
                try {
                    i = new Intent(this.adapter.activity, tube_video_downloader_dimageview.class);
                    i.putExtra("src", usermapdata.getPicture());
                    this.adapter.activity.startActivity(i);
                } catch (Exception ec2) {
                    ec2.getStackTrace();
                }
            } else if (v.getId() == R.id.download) {
                // Videos download the video URL and everything else the picture URL, the same
                // choice as the bulk download in userData.
                if (usermapdata.getIsVideo()) {
                    url = usermapdata.getVideo();
                } else {
                    url = usermapdata.getPicture();
                }
                Runnable task = new downloadTask(this, url);
                // The request is stored on the adapter, so all rows share one field and each click
                // replaces it. It uses userData's request code.
                this.adapter.mPermission = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, task, userData.CODE_REQUEST_PERMISSION_STORAGE);
                this.adapter.mPermission.run(this.adapter.activity);
            }
        }

        static class downloadTask implements Runnable {
            final ViewHolder holder;
            final String downloadLink;

            downloadTask(ViewHolder holder, String downloadLink) {
                this.holder = holder;
                this.downloadLink = downloadLink;
            }

            /**
             * Same target path rule as the bulk task in userData, with the adapter's activity as
             * context. The id returned by Downloads.enqueue is added to MainActivity.downloadid.
             */
            public void run() {
                MainActivity.downloadid.add(Downloads.enqueue(this.holder.adapter.activity, this.downloadLink, this.holder.adapter.mBaseFolderPath() + File.separator + Utils.newFileName() + Links.extension(this.downloadLink), true));
                Toast.makeText(this.holder.adapter.activity, "Download started ...", Toast.LENGTH_LONG).show();
            }
        }
    }
}
