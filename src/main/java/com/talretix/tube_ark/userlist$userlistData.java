package com.talretix.tube_ark;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;

import java.lang.ref.WeakReference;

/**
 * Fetches the reels tray in the background and, on success, shows instagram.userList in the list.
 * The url arguments are ignored.
 */
public class userlist$userlistData extends AsyncTask<String, String, Boolean> {
    private WeakReference<Activity> mWeakContext;

    userlist$userlistData(WeakReference<Activity> context) {
        mWeakContext = context;
    }

    protected  Boolean doInBackground(String... url) {
        return instagram.getUserList("https://i.instagram.com/api/v1/feed/reels_tray/");
    }

    /**
     * Both outcomes dismiss the dialog only if it is showing. On failure no adapter is set.
     */
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            if (userlist.prgDialog != null && userlist.prgDialog.isShowing()) {
                userlist.prgDialog.setMessage("Success");
                userlist.prgDialog.dismiss();
            }
            // get() returns null if the activity has already been collected, and the adapter then
            // receives that null.
            RecyclerView.Adapter adapter = new userlista(mWeakContext.get(), instagram.userList);
            userlist.mRecyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            return;
        }

        if (userlist.prgDialog != null && userlist.prgDialog.isShowing()) {
            userlist.prgDialog.setMessage("fail");
            userlist.prgDialog.dismiss();
        }
    }
}
