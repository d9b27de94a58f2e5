/*
 * Binds each user entry to a row showing a name and a picture. Tapping a row shows a blocking
 * progress dialog and runs storiesTask with that user's id. The task calls
 * instagram.getUserStories off the main thread, then dismisses the dialog and either starts
 * userData or shows an error toast. prgDialog is a single field shared by all rows.
 */
package com.talretix.tube_ark;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One row per user of the stories tray; a tap loads that user's stories and opens userData.
 */
class userlista extends RecyclerView.Adapter<userlista.ViewHolder> {
    final Activity activity;
    ArrayList<instagram.userlistdata> mData;
    /**
     * Set on each tap and dismissed in storiesTask.onPostExecute. Because it cannot be cancelled,
     * it stays on screen until the task ends.
     */
    ProgressDialog prgDialog;

    userlista(Activity activity, ArrayList<instagram.userlistdata> mData) {
        this.activity = activity;
        this.mData = mData;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView username;
        ImageView picture;

        ViewHolder(View itemView) {
            super(itemView);
            username = (TextView) itemView.findViewById(R.id.userlistaname);
            picture = (ImageView) itemView.findViewById(R.id.userlistapicture);
        }
    }

    class storiesTask extends AsyncTask<String, String, Boolean> {
        @Override
        protected Boolean doInBackground(String... id) {
            // Only the first id is used; the Boolean result decides which of the two outcomes
            // onPostExecute takes.
            return instagram.getUserStories(id[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The null check covers a task that finishes when no dialog has been created.
            if (prgDialog != null && prgDialog.isShowing()) {
                prgDialog.dismiss();
            }
            if (result) {
                activity.startActivity(new Intent(activity, userData.class));
            } else {
                Toast.makeText(activity, "Could not load the stories. please try again!", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final instagram.userlistdata user = mData.get(position);
        holder.username.setText(user.getUsername());
        try {
            // Picasso loads the picture asynchronously into the row's view. An exception thrown
            // while starting the load is caught, and the row keeps its name without a picture.
            Picasso.with(activity).load(user.getPicture()).into(holder.picture);
        } catch (Exception e) {
            e.getStackTrace();
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                prgDialog = new ProgressDialog(activity);
                // Not cancelable, so the modal dialog blocks further taps from starting
                // overlapping tasks while one runs.
                prgDialog.setCancelable(false);
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                // user is final, so the listener keeps this position's entry even after the holder
                // is bound again for another row.
                new storiesTask().execute(user.getId());
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.userlista_row, parent, false);
        return new ViewHolder(v);
    }
}
