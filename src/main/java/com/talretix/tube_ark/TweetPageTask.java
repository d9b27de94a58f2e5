/*
 * Downloads the tweet page and reads its Open Graph meta tags to fill the description and image
 * list, then picks the next step. A page whose og:type is video, when no video has been found yet,
 * sends its og:video:url address to VideoConfigTask. A Vine card that meets the image condition
 * gets a Vine embed address built for the same task. Any other page is searched for a tweet video
 * thumbnail or media image before going to the results dialog.
 */
package com.talretix.tube_ark;

import a.Utils;

import android.os.AsyncTask;
import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

class TweetPageTask extends AsyncTask<String, String, String> {

    final tube_video_downloader_tweetapi activity;

    TweetPageTask(tube_video_downloader_tweetapi activity) {
        this.activity = activity;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * The arguments are url, method and POST body. Unlike some sibling tasks, every failure in
     * this method returns an empty string.
     */
    protected String doInBackground(String... args) {
        // Allows all operations, network included, on this worker thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        StringBuilder content = new StringBuilder("");

        // for redirection
        boolean redirect = false;
        // normally, 3xx is redirect
        int status;
        try {
            URL url = new URL(args[0]);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod(args[1].toUpperCase());
            con.setReadTimeout(5500);
            con.setConnectTimeout(5500);
            /* Chrome user agent */
            con.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
            con.setUseCaches(false);
            con.setInstanceFollowRedirects(true);
            HttpURLConnection.setFollowRedirects(true);

            // The POST body must be written before the status is read.
            if (args[1].toLowerCase().equals("post")) {
                con.setDoOutput(true);
                DataOutputStream output = new DataOutputStream(con.getOutputStream());
                output.writeBytes(args[2]);
                output.flush();
                output.close();
            }
            status = con.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // Only 302, 301 and 303 start the manual redirect; only one hop is followed.
                if (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_SEE_OTHER)
                    redirect = true;
            }
            if (redirect) {
                // get redirect url from "location" header field
                String newUrl = con.getHeaderField("Location");
                con.disconnect();
                // open the new connection again
                con = (HttpURLConnection) new URL(newUrl).openConnection();
                con.setRequestMethod(args[1].toUpperCase());
                con.setReadTimeout(5500);
                con.setConnectTimeout(5500);
                con.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                con.setUseCaches(false);
                con.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
            }
            // A redirected POST gets its body written again on the new connection.
            if (args[1].toLowerCase().equals("post")) {
                try {
                    if (redirect) {
                        con.setDoOutput(true);

                        DataOutputStream output = new DataOutputStream(con.getOutputStream());
                        output.writeBytes(args[2]);
                        output.flush();
                        output.close();
                    }

                    BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String line;

                    while ((line = reader.readLine()) != null)
                        content.append(line);
                    reader.close();
                } catch (Exception e) {
                    return "";
                } finally {
                    // Close Stream and disconnect HTTPS connection.
                    con.disconnect();
                }
            } else { // get method
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String line;

                    // GET bodies keep a "\n" after each line.
                    while ((line = reader.readLine()) != null)
                        content.append(line).append("\n");
                    reader.close();
                } catch (Exception e) {
                    return "";
                } finally {
                    // Close Stream and disconnect HTTPS connection.
                    con.disconnect();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Returning here keeps the result empty on a bad URL or a connection failure.
            return "";
        }

        return content.toString();
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Everything below reads the page text. The description and image list assigned next
        // replace whatever TweetFetchTask had put there.
        activity.html = result;

        // define type of webpage as Video type
        String typeOFurl = Utils.firstMatch(activity.html, "property=\"og:type\" content=\"([^\"]+)\"");
        String vineLink = Utils.firstMatch(activity.html, "data-expanded-url=\".+?://vine.co/v/([^\"\\?]+)\"");

        //get description only from this webpage
        activity.desc = Utils.firstMatch(activity.html, "property=\"og:description\" content=\"([^\"]+)\"");
        // get images from webpage
        activity.imagelist = Utils.allMatches(activity.html, "property=\"og:image\" content=\"([^\"]+)\"");

        //to check if the link has mp4 or not.
        if (typeOFurl.equals("video") && activity.videolist.size() == 0) {
            //to get video link on twitter
            activity.url2 = Utils.firstMatch(activity.html, "property=\"og:video:url\" content=\"([^\"]+)\"");

            // The progress text changes only while the screen is visible. imagina is assigned
            // after the next task starts, but it is still set before that task's onPostExecute,
            // because both run on the main thread and this method finishes first.
            if (activity.active) activity.prgDialog.setMessage("in Progress ...");
            //start second step to get video link
            new VideoConfigTask(activity).execute(activity.url2, "get", "");
            //get image of video
            activity.imagina = Utils.unescape(Utils.firstMatch(activity.html, "property=\"og:image\" content=\"([^\"]+)\""));
        } else if (!vineLink.isEmpty() && activity.imagina.contains("profile_images")) {
            // for vine only
            if (activity.active) activity.prgDialog.setMessage("in Progress ...");
            ArrayList<String> link = new ArrayList<>();
            link.add("htt");
            link.add("ps:");
            link.add("//");
            link.add("vin");
            link.add("e");
            link.add(".co");
            link.add("/v/");
            link.add("/");
            link.add("em");
            link.add("bed");
            link.add("/");
            link.add("sim");
            link.add("ple");
            //to combine vine link
            activity.url2 = link.get(0) + link.get(1) + link.get(2) + link.get(3) + link.get(4) + link.get(5) + link.get(6) + vineLink + link.get(7) + link.get(8) + link.get(9) + link.get(10) + link.get(11) + link.get(12);
            new VideoConfigTask(activity).execute(activity.url2, "get", "");
        } else {
            // control here when the link is not vine or video type!
            String typeOFImage = Utils.firstMatch(activity.html, "(https://pbs.twimg.com/media/[^\"]+)");
            String typeOFThumb = Utils.firstMatch(activity.html, "(https://pbs.twimg.com/tweet_video_thumb/[^\"']+)");
            // check if there is video inside the tweet
            if (!typeOFThumb.isEmpty()) {
                String videoLINKname = Utils.firstMatch(typeOFThumb, "tweet_video_thumb/(.+?)\\.");
                activity.videolist.add("https://pbs.twimg.com/tweet_video/" + videoLINKname + ".mp4");
                activity.imagina = typeOFThumb;
            } else if (!typeOFImage.isEmpty()) {
                // Only a media image was found, so it becomes the main image and no video is
                // added.
                activity.imagina = typeOFImage;
            }

            // This branch always ends at the dialog step, even when nothing was found;
            // mDialogAdvance then shows a toast.
            if (activity.active) {
                // use counter for advance
                if (activity.counter != 5) activity.counter++;
                activity.mDialogAdvance();
            } else {
                activity.mDialog = true;
            }
        }
    }//end onPostExecute
}//end AsyncTask
