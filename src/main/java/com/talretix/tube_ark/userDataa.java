package com.talretix.tube_ark;

import a.a_2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid adapter over the list it was given. It keeps that list reference and reads positions from
 * it on bind and on click.
 */
class userDataa extends RecyclerView.Adapter<userDataa$ViewHolder> {
    a_2 mPermission;
    final Activity activity;
    ArrayList<instagram$usermapdata> mData;

    userDataa(Activity activity, ArrayList<instagram$usermapdata> mData) {
        this.mData = mData;
        this.activity = activity;
    }


    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Same folder rule as userData.mBaseFolderPath: the stored path if one is set, otherwise the
     * external-storage folder, which is created and saved.
     */
    String mBaseFolderPath() {
        String mBaseFolderPath;
        if (!MainActivity.sharedPref.getString(this.activity.getResources().getString(R.string.defFolderPath), "DEFAULT").equals("DEFAULT")) {
            mBaseFolderPath = MainActivity.sharedPref.getString(this.activity.getResources().getString(R.string.defFolderPath), "DEFAULT");
            if (!new File(mBaseFolderPath).exists()) {
                new File(mBaseFolderPath).mkdir();
            }
        } else {
            mBaseFolderPath = Environment.getExternalStorageDirectory() + File.separator + this.activity.getResources().getString(R.string.folder);
            if (!new File(mBaseFolderPath).exists()) {
                new File(mBaseFolderPath).mkdir();
            }
            SharedPreferences.Editor editor = MainActivity.sharedPref.edit();
            editor.putString(this.activity.getResources().getString(R.string.defFolderPath), mBaseFolderPath);
            editor.apply();
        }
        return mBaseFolderPath;
    }

    @Override
    public void onBindViewHolder(userDataa$ViewHolder holder, final int position) {
        final instagram$usermapdata usermapdata = mData.get(position);
        holder.iconplayer.setVisibility(View.GONE);
        // Rows whose picture URL does not start with "http" get neither a thumbnail nor a video
        // badge; a reused row's old thumbnail is cleared.
        if (usermapdata.getPicture().startsWith("http")) {
            if (usermapdata.getIsVideo()) {
                holder.iconplayer.setVisibility(View.VISIBLE);
            }
            try {
                // Exceptions thrown while starting the image load are swallowed, so one bad URL
                // does not stop binding.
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
    public userDataa$ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rowlayoutinstadata, parent, false);
        return new userDataa$ViewHolder(this, v);
    }
}
