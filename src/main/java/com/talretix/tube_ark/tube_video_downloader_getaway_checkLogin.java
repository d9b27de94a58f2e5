/*
 * Asks instagram.checkLoginUserSessionID on a worker thread whether the stored session is still
 * valid, then handles the answer on the main thread. It dismisses the start screen's shared
 * progress dialog, if it is showing. On success it opens the user list and closes the start
 * screen; on failure it starts tube_video_downloader_getaway_giveATry to log in again. The
 * activity is held only weakly.
 */
package com.talretix.tube_ark;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

class tube_video_downloader_getaway_checkLogin extends AsyncTask<String, String, Boolean> {

    /**
     * Weak, so that a finished or rotated start screen can be collected while the request runs.
     */
    private WeakReference<Activity> mWeakContext;

    tube_video_downloader_getaway_checkLogin(WeakReference<Activity> mWeakContext) {
        this.mWeakContext = mWeakContext;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // The result must not be null, because onPostExecute unboxes it in the if test.
        return instagram.checkLoginUserSessionID();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (result) {
            // The dialog is dismissed before the activity check, so it is taken down even when the
            // screen is gone.
            if (tube_video_downloader_getaway.prgDialog != null && tube_video_downloader_getaway.prgDialog.isShowing()) {
                tube_video_downloader_getaway.prgDialog.setMessage("Success");
                tube_video_downloader_getaway.prgDialog.dismiss();
            }
            // the screen is gone (closed or turned): nothing to open from it
            if (mWeakContext.get() == null) return;

            Intent intent = new Intent(mWeakContext.get(), userlist.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mWeakContext.get().startActivity(intent);
            // Finishing the start screen keeps Back on the user list from returning to it.
            mWeakContext.get().finish();
        } else {
            if (tube_video_downloader_getaway.prgDialog != null && tube_video_downloader_getaway.prgDialog.isShowing())
                tube_video_downloader_getaway.prgDialog.dismiss();
            if (mWeakContext.get() == null) return;
            // session no longer valid: retry with the stored credentials
            new tube_video_downloader_getaway_giveATry(new WeakReference<Activity>(mWeakContext.get())).execute();
        }
    }
}
