/*
 * Shows an array of files as cards, each with a thumbnail, an optional video or gif badge, and
 * save and view buttons. onBindViewHolder picks the thumbnail by file type: Glide for videos,
 * Picasso for images, and fixed drawables for audio and other files. A save click copies the file
 * into the folder from mBaseFolderPath and then calls loadMedia on the host, so the host activity
 * must be a tube_video_downloader_whatsappapi. A view click goes to Utils.shareFile. A card click
 * opens a gif in tube_video_downloader_gifanimate and any other file through Utils.openFile.
 */
package com.talretix.tube_ark;

import a.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

class tube_video_downloader_whatsappAdapter extends RecyclerView.Adapter<tube_video_downloader_whatsappAdapter.ViewHolder>
{
    /**
     * Must be non-null, since getItemCount returns its length and every bind and click indexes
     * into it.
     */
    File[] mData;
    Activity activity;

    /**
     * Created anew on each save click and dismissed once the copy has ended, whether it succeeded
     * or threw IOException.
     */
    ProgressDialog prgDialog;

    tube_video_downloader_whatsappAdapter(Activity activity, File[] data)
    {
        this.mData = data;
        this.activity = activity;
    }

    @Override
    public int getItemCount()
    {
        return mData.length;
    }

    Long size = Long.getLong("122");

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {

        ImageView thumbnail,imagePlayer,imagePlayerGif;
        private Button save;
        private ImageButton view;
        private CardView cardView;

        ViewHolder(View itemView)
        {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imageview);
            imagePlayer = itemView.findViewById(R.id.video_icon);
            imagePlayerGif = itemView.findViewById(R.id.gif_icon);
            save = itemView.findViewById(R.id.save_btn);
            view = itemView.findViewById(R.id.view_btn);
            cardView = itemView.findViewById(R.id.cardview);


            save.setOnClickListener(this);
            view.setOnClickListener(this);
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // a click that comes while the list reloads has no position, and so no file
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // The position is read at click time rather than stored at bind time, so a row that
            // has moved still maps to the file it now shows.
            final File file = mData[getAdapterPosition()];
            if (R.id.save_btn == v.getId()) {
                File src = new File(file.getAbsolutePath());
                // The destination is the folder itself; mBaseFolderPath also creates that folder
                // when it is missing.
                File dest = new File(mBaseFolderPath());

                prgDialog = new ProgressDialog(activity);
                prgDialog.setCancelable(false);
                prgDialog.show();
                try {
                    // Only when the copy returns without IOException do the success toast, the
                    // media scan and the reload run; otherwise the error toast below is shown
                    // instead.
                    Utils.copyFile(src, dest,false);
                    Toast.makeText(activity, "Saved Successful.",
                            Toast.LENGTH_SHORT).show();
                    // The host is cast to tube_video_downloader_whatsappapi so that its list can
                    // be rebuilt with the saved file included; any other host activity would throw
                    // ClassCastException here.
                    Utils.scanMedia(dest,activity);
                    ((tube_video_downloader_whatsappapi)activity).loadMedia();
                } catch (IOException e) {
                    Toast.makeText(activity, "Sorry we can't save file. try again!", Toast.LENGTH_LONG)
                            .show();
                }

                // The dialog is not cancelable, so it has to be closed here on both outcomes.
                if (prgDialog != null && prgDialog.isShowing()) {
                    prgDialog.dismiss();
                }
            } else if (R.id.view_btn == v.getId())
            {
                Utils.shareFile(file.getAbsolutePath(),activity);
            }
            else if(R.id.cardview == v.getId())
            {
                // Matched in any case, like the gif badge in onBindViewHolder.
                if (file.getAbsolutePath().toLowerCase().endsWith(".gif"))
                {
                    Intent intent = new Intent(activity,tube_video_downloader_gifanimate.class);
                    intent.putExtra("gif",file.getAbsolutePath());
                    activity.startActivity(intent);
                }
                else
                {
                    Utils.openFile(file.getAbsolutePath(),activity);
                }
            }
        }
    }

    @Override
    public tube_video_downloader_whatsappAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tube_video_downloader_row_item, parent, false);
        return new ViewHolder(view);
    }


    /**
     * The folder comes from the WStatusSave_path preference, where "DEFAULT" marks a missing
     * value. On the first call the default folder under external storage is built, created and
     * stored, so later calls take the first branch and reuse it. mkdir creates only the last
     * directory, so the parent of a stored path must already exist.
     */
    String mBaseFolderPath() {
        String path;
            if (!MainActivity.sharedPref.getString(activity.getResources().getString(R.string.WStatusSave_path), "DEFAULT").equals("DEFAULT")) {
                path = MainActivity.sharedPref.getString(activity.getResources().getString(R.string.WStatusSave_path), "DEFAULT");
                if (!new File(path).exists()) {
                    new File(path).mkdir();
                }
            } else {
                path = Environment.getExternalStorageDirectory() + File.separator + activity.getResources().getString(R.string.savestatusfolder);
                if (!new File(path).exists()) {
                    new File(path).mkdir();
                }
                SharedPreferences.Editor editor = MainActivity.sharedPref.edit();
                editor.putString(activity.getResources().getString(R.string.WStatusSave_path), path);
                editor.apply();
            }

        return path;
    }

    private File file;

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position)
    {
        // This field is overwritten on every bind and ends up holding the last bound file, not
        // necessarily the clicked one; onClick reads mData instead.
        file = mData[position];
        // a reused row shows no badge or picture of the row it showed before
        viewHolder.imagePlayer.setVisibility(View.GONE);
        viewHolder.imagePlayerGif.setVisibility(View.GONE);
        viewHolder.thumbnail.setImageDrawable(null);

        // Directories get no thumbnail and keep the cleared image and hidden badges set just
        // above.
        if (!file.isDirectory())
        {
                // The checks run in this order, so a path that Utils.isVideo accepts is never
                // tested by isAudio, isImage or isOtherFile. A file that matches none of them
                // stays blank.
                if(Utils.isVideo(file.getAbsolutePath()))
                {
                    viewHolder.imagePlayer.setVisibility(View.VISIBLE);
                    try
                    {
                        // Glide loads a preview from the file itself and shows the transparent
                        // placeholder until it is ready. A failure is only printed, and the row
                        // stays blank.
                        Glide.with(activity)
                                .load(file)
                                .placeholder(R.drawable.all_transparent)
                                .into(viewHolder.thumbnail);
                    }
                    catch (Exception e)
                    {
                       e.printStackTrace();
                    }
                }
                else if(Utils.isAudio(file.getAbsolutePath()))
                {
                    viewHolder.thumbnail.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.tube_video_downloader_music_notes));
                }
                else if(Utils.isImage(file.getAbsolutePath()))
                {
                  // Only images get the gif badge; the same lowercase suffix test decides in
                  // onClick whether the gif screen opens.
                  if(file.getAbsolutePath().toLowerCase().endsWith(".gif"))
                  {
                      viewHolder.imagePlayerGif.setVisibility(View.VISIBLE);
                  }
                    Picasso.with(activity)
                            .load(file)
                            .into(viewHolder.thumbnail);
                }
                else if(Utils.isOtherFile(file.getAbsolutePath()))
                {
                    viewHolder.thumbnail.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.tube_video_downloader_unknown));
                }

        }
    }
}
