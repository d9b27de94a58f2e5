/*
 * Retries login on a worker thread by calling instagram.getLoginInstagram with the login endpoint,
 * the shared cookie manager, the stored "uname" preference and instagram.password. On success it
 * opens the user list and finishes the calling screen. On failure it clears the stored "uname" and
 * "passwd" and opens the login page. Both outcomes start the next screen only if the calling
 * activity is still alive.
 */
package com.talretix.tube_ark;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

class tube_video_downloader_getaway_giveATry extends AsyncTask<String, String, Boolean> {
    private WeakReference<Activity> mWeakActivity;

    tube_video_downloader_getaway_giveATry(WeakReference<Activity> mWeakActivity) {
        this.mWeakActivity = mWeakActivity;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // With an empty username or an empty password no request is sent, and the task reports
        // false, which leads to the login page.
        if (!MainActivity.sharedPref.getString("uname", "").isEmpty() && !instagram.password.isEmpty()) {
            return instagram.getLoginInstagram("https://www.instagram.com/accounts/login/ajax/", instagram.getCookiesManagers(),
                    MainActivity.sharedPref.getString("uname", ""), instagram.password);
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (result) {
            // the screen is gone (closed or turned): nothing to open from it
            if (mWeakActivity.get() == null) return;

            Intent intent = new Intent(mWeakActivity.get(), userlist.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mWeakActivity.get().startActivity(intent);
            // Finishing the calling screen keeps Back from landing on it again.
            mWeakActivity.get().finish();
        } else {
            // The credentials are cleared before the activity check, so they are removed even if
            // the screen is gone; a later retry then sees an empty username and fails without a
            // request.
            MainActivity.sharedPref.edit().putString("uname", "").apply();
            MainActivity.sharedPref.edit().putString("passwd", "").apply();
            if (mWeakActivity.get() == null) return;

            Intent intent = new Intent(mWeakActivity.get(), tube_video_downloader_LoginPage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mWeakActivity.get().startActivity(intent);
            mWeakActivity.get().finish();

        }
    }
}
