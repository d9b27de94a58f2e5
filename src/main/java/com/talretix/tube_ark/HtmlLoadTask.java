/*
 * Fetches the page at a link the screen supplies, then decides which second page to fetch or which
 * links to show. doInBackground downloads the body off the main thread, and onPostExecute then
 * runs on the main thread. It writes html, imagelist and desc into the shared activity. It then
 * either starts a PageLoadTask for an embed or video page, or fills videolist and imagelist itself
 * and shows the download dialog. Showing the dialog depends on the static active flag: when the
 * screen is stopped, mDialog is set instead so onResume can show it later.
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

class HtmlLoadTask extends AsyncTask<String, String, String> {

    /**
     * Screen whose html, desc, web, video, imagina, imagelist and videolist fields are read and
     * written in onPostExecute.
     */
    private final tube_video_downloader_tumblr activity;

    HtmlLoadTask(tube_video_downloader_tumblr activity) {
        this.activity = activity;
    }

    /**
     * Expects strings[0] as the link, strings[1] as the method in any case and strings[2] as the
     * body, which is sent only when the method is post. Returns the body text, or an empty string
     * when the link is bad or a request or read fails.
     */
    @Override
    protected String doInBackground(String... strings) {
        // Lifts StrictMode limits for the thread that runs doInBackground, which is a background
        // thread under AsyncTask.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        StringBuilder res = new StringBuilder("");
        URL url;

        try {
            url = new URL(strings[0]);

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(strings[1].toUpperCase());
            connection.setReadTimeout(5500);
            connection.setConnectTimeout(5500);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            HttpURLConnection.setFollowRedirects(true);

            // The body has to be written before getResponseCode, which sends the request; if a
            // redirect follows, the same body is written again on the new connection.
            if (strings[1].toLowerCase().equals("post")) {
                connection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(strings[2]);
                wr.flush();
                wr.close();
            }
            int status = connection.getResponseCode();
            boolean redirect = false;
            // Only 301, 302 and 303 trigger the manual hop. Any other non-200 status, such as 404,
            // skips it, and getInputStream below then throws, so the result is empty.
            if (status != HttpURLConnection.HTTP_OK) {
                if (status == HttpURLConnection.HTTP_MOVED_TEMP
                        || status == HttpURLConnection.HTTP_MOVED_PERM
                        || status == HttpURLConnection.HTTP_SEE_OTHER) {
                    redirect = true;
                }
            }
            String reurl = "";
            // Only one extra hop is made, with the same 5500 ms read and connect timeouts. A missing
            // Location makes new URL throw, and the outer catch then returns an empty string.
            if (redirect) {
                // Get redirect url from "location" header field
                reurl = connection.getHeaderField("Location");
                connection.disconnect();
                // Open the new connection again
                connection = (HttpURLConnection) new URL(reurl).openConnection();
                connection.setRequestMethod(strings[1].toUpperCase());
                connection.setReadTimeout(5500);
                connection.setConnectTimeout(5500);
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                connection.setUseCaches(false);
                connection.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
            }
            if (strings[1].toLowerCase().equals("post")) {
                try {
                    // Without a redirect the body already went out on the first connection, so it
                    // is only written for the new one.
                    if (redirect) {
                        connection.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                        wr.writeBytes(strings[2]);
                        wr.flush();
                        wr.close();
                    }

                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line;
                    while ((line = in.readLine()) != null) {
                        // Post responses are joined with no line breaks, unlike the get branch
                        // below.
                        res.append(line);
                    }
                    in.close();
                } catch (Exception e) {
                    // A failure while reading drops the lines gathered so far, so a partial page
                    // is not returned.
                    res = new StringBuilder("");
                } finally {
                    connection.disconnect();
                }
            } else {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line;
                    while ((line = in.readLine()) != null) {
                        // Each line gets a newline back, since readLine strips it; a final newline
                        // is added too.
                        res.append(line).append("\n");
                    }
                    in.close();
                } catch (Exception e) {
                    res = new StringBuilder("");
                } finally {
                    connection.disconnect();
                }
            }
        } catch (IOException e) {
            // Reached for a bad link, a missing redirect target or a failed request. Nothing has
            // been appended at that point, so an empty string is returned.
            e.printStackTrace();
        }
        return res.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        activity.html = result;
        // Replaces the list cleared by asynReadyToRun with every og:image link on the page; its
        // first entry decides two of the branches below.
        activity.imagelist = Utils.allMatches(activity.html, "property=\"og:image\" content=\"([^\"]+)\"");
        activity.desc = Utils.firstMatch(activity.html, "property=\"og:description\" content=\"([^\"]+)\"");
        // Only a type containing video, such as video.other, enters the first branch. All the
        // captures are run up front so that both branches can test them.
        String og_type = Utils.firstMatch(activity.html, "property=\"og:type\" content=\"([^\"]+)\"");
        String vine = Utils.firstMatch(activity.html, "vine\\.co\\/v\\/([^\\s\\/\\?\"]+)");
        String instagram = Utils.firstMatch(activity.html, "instagram\\.com\\/p\\/((.+?))/");
        String vimeo = Utils.firstMatch(activity.html, "player\\.vimeo\\.com\\/([^\"]+)");
        String tumblrVideo = Utils.firstMatch(activity.html, "(https:\\/\\/www\\.tube_video_downloader_8\\.com\\/video\\/[^\"']+)");
        String dailymotion = Utils.firstMatch(activity.html, "tube_video_downloader_3\\.com\\/embed\\/video\\/([^\"\\']+)");
        // For pages typed as video, a first og:image on the media host and a video page link lead
        // to the video page being fetched. Other video pages go through the embed checks of the
        // else-if chain.
        if (og_type.contains("video")) {
            // Both the media host check on the first image and a non-empty video page link must
            // hold. Otherwise the embed captures are tried in the order of the chain below.
            if (activity.imagelist.size() > 0 && activity.imagelist.get(0).toLowerCase().contains("media.tube_video_downloader_8.com") && !tumblrVideo.isEmpty()) {
                activity.web = tumblrVideo;
                new PageLoadTask(activity).execute(activity.web, "get", ""); // get html from a url
            } else if (!vine.isEmpty()) {
                // Vine 1
                ArrayList<String> vinearray = new ArrayList<>();
                vinearray.add("htt");
                vinearray.add("ps:");
                vinearray.add("//");
                vinearray.add("vin");
                vinearray.add("e");
                vinearray.add(".co");
                vinearray.add("/v/");
                vinearray.add("/");
                vinearray.add("em");
                vinearray.add("bed");
                vinearray.add("/");
                vinearray.add("sim");
                vinearray.add("ple");
                // Joins the pieces in order, with the captured id placed after the seventh piece,
                // giving a link that PageLoadTask routes by its host.
                activity.web = vinearray.get(0) + vinearray.get(1) + vinearray.get(2) + vinearray.get(3) + vinearray.get(4) + vinearray.get(5)
                        + vinearray.get(6) + vine + vinearray.get(7) + vinearray.get(8) + vinearray.get(9) + vinearray.get(10) + vinearray.get(11) + vinearray.get(12);
                new PageLoadTask(activity).execute(activity.web, "get", ""); // get html from a url
            } else if (!instagram.isEmpty()) {
                // Instagram
                activity.web = "https://www.instagram.com/p/" + instagram + "/";
                new PageLoadTask(activity).execute(activity.web, "get", ""); // get html from a url
            } else if (!vimeo.isEmpty()) {
                // Vimeo
                activity.web = "https://player.vimeo.com/" + vimeo;
                new PageLoadTask(activity).execute(activity.web, "get", ""); // get html from a url
            } else if (!dailymotion.isEmpty()) {
                // Dailymotion
                activity.web = "https://www.tube_video_downloader_3.com/embed/video/" + dailymotion;
                new PageLoadTask(activity).execute(activity.web, "get", ""); // get html from a url
            } else if (activity.imagelist.size() > 0 && activity.imagelist.get(0).toLowerCase().contains("ytimg")) {
                // youtube
                activity.desc = "Sorry. you can't download video from youtube due to private policy of google play development agrements";
                // active is true between onStart and onStop; counter is raised by one unless it
                // already equals 5.
                if (tube_video_downloader_tumblr.active) {
                    if (tube_video_downloader_tumblr.counter != 5) {
                        tube_video_downloader_tumblr.counter++;
                    }
                    activity.mDialogAdvance(); // Show Dialog
                } else {
                    // The screen is stopped, so the dialog is left for onResume, which checks this
                    // flag.
                    tube_video_downloader_tumblr.mDialog = true;
                }
            } else if (tube_video_downloader_tumblr.active) {
                if (tube_video_downloader_tumblr.counter != 5) {
                    tube_video_downloader_tumblr.counter++;
                }
                activity.mDialogAdvance(); // Show Dialog
            } else {
                tube_video_downloader_tumblr.mDialog = true;
            }
        } else if (!vine.isEmpty()) {
            // Vine 2
            ArrayList<String> vinearray = new ArrayList<>();
            vinearray.add("htt");
            vinearray.add("ps:");
            vinearray.add("//");
            vinearray.add("vin");
            vinearray.add("e");
            vinearray.add(".co");
            vinearray.add("/v/");
            vinearray.add("/");
            vinearray.add("em");
            vinearray.add("bed");
            vinearray.add("/");
            vinearray.add("sim");
            vinearray.add("ple");
            // Same link building as in the video branch. Outside that branch, a video page link is
            // tried only after every embed capture is empty.
            activity.web = vinearray.get(0) + vinearray.get(1) + vinearray.get(2) + vinearray.get(3) + vinearray.get(4) + vinearray.get(5)
                    + vinearray.get(6) + vine + vinearray.get(7) + vinearray.get(8) + vinearray.get(9) + vinearray.get(10) + vinearray.get(11) + vinearray.get(12);
            new PageLoadTask(activity).execute(activity.web, "get", ""); // get html from a url
        } else if (!instagram.isEmpty()) {
            // Instagram
            activity.web = "https://www.instagram.com/p/" + instagram + "/";
            new PageLoadTask(activity).execute(activity.web, "get", ""); // get html from a url
        } else if (!vimeo.isEmpty()) {
            // Vimeo
            activity.web = "https://player.vimeo.com/" + vimeo;
            new PageLoadTask(activity).execute(activity.web, "get", ""); // get html from a url
        } else if (!dailymotion.isEmpty()) {
            // Dailymotion
            activity.web = "https://www.tube_video_downloader_3.com/embed/video/" + dailymotion;
            new PageLoadTask(activity).execute(activity.web, "get", ""); // get html from a url
        } else if (!tumblrVideo.isEmpty()) {
            // Tumblr video page
            activity.web = tumblrVideo;
            new PageLoadTask(activity).execute(activity.web, "get", ""); // get html from a url
        } else {
            // Others
            //video
            activity.video = Utils.firstMatch(activity.html, "property=\"og:video\" content=\"([^\"]+)\"");
            // checking if the og_video is empty
            if (activity.video.isEmpty()) {
                // Falls back to the player stream tag. The result is added even when empty, and
                // mDialogAdvance later removes empty and non-http entries.
                activity.videolist.add(Utils.firstMatch(activity.html, "property=\"twitter:player:stream\" content=\"([^\"]+)\""));
            } else {
                activity.videolist.add(activity.video);
            }
            //images
            activity.imagina = Utils.firstMatch(activity.html, "(http:\\/\\/[0-9]+\\.media\\.tube_video_downloader_8\\.com\\/.+?\\/tube_video_downloader_8[^\"]+)");
            // The twitter image tag is used only when no media host image link was found.
            if (activity.imagina.isEmpty()) {
                activity.imagina = Utils.firstMatch(activity.html, "name=\"twitter:image:src\" content=\"([^\"]+)\"");
            }
            // Appended after the og:image entries from above rather than replacing them.
            activity.imagelist.add(activity.imagina);
            // This branch ends in the dialog without a second fetch.
            if (tube_video_downloader_tumblr.active) {
                if (tube_video_downloader_tumblr.counter != 5) {
                    tube_video_downloader_tumblr.counter++;
                }
                activity.mDialogAdvance(); // Show Dialog
            } else {
                tube_video_downloader_tumblr.mDialog = true;
            }
        }
    }

}
