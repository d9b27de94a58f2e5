/*
 * First step of a lookup: asks tube_video_downloader_TwitterAPI for the tweet's media and, when
 * that yields at least one video, goes straight to the results dialog. Otherwise readyToAsync
 * starts the page-scraping chain. doInBackground reads activity.url and writes the activity's
 * image, video and description fields from the worker thread, returning "show" or an empty string.
 */
package com.talretix.tube_ark;

import android.os.AsyncTask;

/* this tweet fetch twitter api */
class TweetFetchTask extends AsyncTask<String, String, String> {

    final tube_video_downloader_tweetapi activity;

    TweetFetchTask(tube_video_downloader_tweetapi activity) {
        this.activity = activity;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected String doInBackground(String... args) {
        String showOrNot = "";
        // An empty id skips the API entirely, and the empty result sends the lookup to page
        // scraping.
        String tweetId = tube_video_downloader_TwitterAPI.getTweetId(activity.url);
        boolean noTweetId = tweetId.isEmpty();
        try {
            if (!noTweetId) {
                /*start to use twitter Link api*/
                tube_video_downloader_TwitterAPI twitterApi = new tube_video_downloader_TwitterAPI();
                activity.mediaObjects = twitterApi.twitter(tweetId);

                // Each media object overwrites the three fields, so only the last object's lists
                // and text remain.
                for (int p = 0; p < activity.mediaObjects.size(); p++) {
                    //get images and videos list and text
                    activity.imagelist = activity.mediaObjects.get(p).getImagelist();
                    activity.videolist = activity.mediaObjects.get(p).getVideolist();
                    activity.desc = activity.mediaObjects.get(p).getText();
                }

                showOrNot = activity.videolist.size() > 0 ? "show" : showOrNot;
            } else {
                showOrNot = "";
            }
        } catch (Exception e) {
        }

        // An exception anywhere in the try, including one from the API call, leaves the result
        // empty.
        return showOrNot;
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (result.toLowerCase().equals("show")) {
            if (activity.active) {
                // use counter for advance
                if (activity.counter != 5) activity.counter++;
                activity.mDialogAdvance();
            } else {
                activity.mDialog = true;
            }
        } else { // couldn't get link download to start from beginning
            // The API gave no video, so TweetPageTask fetches and parses the tweet page itself.
            activity.readyToAsync();
        }
    }//end onPostExecute

}//end AsyncTask
