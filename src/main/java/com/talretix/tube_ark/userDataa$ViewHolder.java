package com.talretix.tube_ark;

import a.a_2;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * One grid cell. Both the frame and the download button send clicks to onClick, which tells them
 * apart by view id.
 */
class userDataa$ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    final userDataa adapter;
    private FrameLayout framelayout;
    ImageView iconplayer;
    ImageView thumbnail;
    private Button download;

    userDataa$ViewHolder(userDataa adapter, View itemView) {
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
        // The position is read at click time, so it follows the row's current place in mData.
        instagram$usermapdata usermapdata = (instagram$usermapdata) this.adapter.mData.get(getAdapterPosition());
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
                    // Returning here keeps a video click, whether launched or failed, from falling
                    // through to the picture viewer.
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
            if (usermapdata.getIsVideo()) {
                url = usermapdata.getVideo();
            } else {
                url = usermapdata.getPicture();
            }
            Runnable task = new userDataa$ViewHolder$1(this, url);
            // Reuses userData's request code, so results from both screens share one code.
            this.adapter.mPermission = new a_2(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, task, userData.CODE_REQUEST_PERMISSION_STORAGE);
            this.adapter.mPermission.a(this.adapter.activity);
        }
    }
}
