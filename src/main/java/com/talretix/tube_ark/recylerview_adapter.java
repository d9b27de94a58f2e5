/*
 * Binds the saved-file rows of the downloads list and handles each row's open, share, rename, move
 * and delete buttons. mData is the shown list and is edited in place on delete, which also drops
 * the item from the hosting recyclerview's allFiles, so the activity must be that screen; rename
 * needs a FragmentActivity for its dialog. Thumbnails come from the file itself for pictures and
 * videos, and from fixed icons otherwise.
 */
package com.talretix.tube_ark;

import a.Utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.macao.directorypicker.directoryPicker;
import com.macao.directorypicker.directoryPickerConfig;

import java.io.File;
import java.util.ArrayList;

public class recylerview_adapter extends RecyclerView.Adapter<recylerview_adapter.ViewHolder> {

    /**
     * Held by reference, so removals here change the caller's list too.
     */
    ArrayList<recylerview_map_adapter> mData;
    Activity activity;

    public recylerview_adapter(Activity activity, ArrayList<recylerview_map_adapter> mData) {
        this.activity = activity;
        this.mData = mData;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * One listener serves all five buttons and tells them apart by view id.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        ImageView thumbnail;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.row_title);
            thumbnail = itemView.findViewById(R.id.row_thumbnail);
            itemView.findViewById(R.id.row_open).setOnClickListener(this);
            itemView.findViewById(R.id.row_share).setOnClickListener(this);
            itemView.findViewById(R.id.row_rename).setOnClickListener(this);
            itemView.findViewById(R.id.row_move).setOnClickListener(this);
            itemView.findViewById(R.id.row_delete).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so it stays correct after earlier rows were
            // removed.
            int position = getAdapterPosition();
            recylerview_map_adapter item = mData.get(position);
            if (v.getId() == R.id.row_open) {
                Utils.openFile(item.getPath(), activity);
            } else if (v.getId() == R.id.row_share) {
                Utils.shareFile(item.getPath(), activity);
            } else if (v.getId() == R.id.row_rename) {
                tube_video_downloader_dialog_rename dialog = new tube_video_downloader_dialog_rename();
                Bundle args = new Bundle();
                args.putString("path", item.getPath());
                dialog.setArguments(args);
                dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "fragment_rename");
            } else if (v.getId() == R.id.row_move) {
                // The picked folder comes back through the activity's onActivityResult under
                // ACTIVITY_CODE_REQUEST_PATH, so the path of the file to move is kept in the
                // static recyclerview.filepath in the meantime.
                recyclerview.filepath = item.getPath();
                Intent intent = new Intent(activity, directoryPicker.class);
                intent.putExtra(String.valueOf(directoryPickerConfig.CREATE_NEW_DIRECTORY_WITH_THIS_NAME), "");
                intent.putExtra(String.valueOf(directoryPickerConfig.ALLOW_READ_EXTERNAL_STORAGE), true);
                intent.putExtra(String.valueOf(directoryPickerConfig.ACTIVITY_CODE_REQUEST), recyclerview.ACTIVITY_CODE_REQUEST_PATH);
                activity.startActivityForResult(intent, recyclerview.ACTIVITY_CODE_REQUEST_PATH);
            } else if (v.getId() == R.id.row_delete) {
                File file = new File(item.getPath());
                // The media store entry, the row and the allFiles entry are removed only when the
                // file is really gone; otherwise nothing changes and an error toast shows.
                if (file.delete()) {
                    Utils.removeFromMediaStore(file, activity);
                    mData.remove(position);
                    ((recyclerview) activity).allFiles.remove(item);
                    notifyItemRemoved(position);
                    // Rows after the removed one are rebound so that their positions match the
                    // shortened list.
                    notifyItemRangeChanged(position, mData.size());
                    Toast.makeText(activity, "Deleted Successful.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "Sorry we can't delete file. try Other file!", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recylerview_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String path = mData.get(position).getPath();
        holder.title.setText(mData.get(position).getTitle());
        // The kind comes from the text after the last dot, lowercased: "a/Clip.MP4" gives mp4 and
        // a Glide thumbnail, "song.mp3" gets the music icon, and a name without a dot gets the
        // unknown icon.
        if (Utils.isVideo(path) || Utils.isImage(path)) {
            try {
                // The transparent placeholder shows while Glide loads, so a recycled row doesn't
                // keep the previous row's picture.
                Glide.with(activity).load(new File(path)).placeholder(R.drawable.all_transparent).into(holder.thumbnail);
            } catch (Exception e) {
                e.getStackTrace();
            }
        } else if (Utils.isAudio(path)) {
            holder.thumbnail.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.tube_video_downloader_music_notes));
        } else {
            holder.thumbnail.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.tube_video_downloader_unknown));
        }
    }
}
