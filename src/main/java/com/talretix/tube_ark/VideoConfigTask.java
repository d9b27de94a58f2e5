/*
 * Fetches the player page named in url2 and reads its data-config attribute to find where the
 * video actually is. If the config holds a direct mp4 address, it adds that address and goes to
 * the results dialog. A Vine page goes to the activity's vine(). A playlist or vmap address is
 * recorded, and SavedeoPageTask is asked for mp4 links first; it falls back to those recorded
 * addresses. The request part takes url, method and POST body and returns the body or an empty
 * string.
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

class VideoConfigTask extends AsyncTask<String, String, String> {

    final tube_video_downloader_tweetapi activity;

    VideoConfigTask(tube_video_downloader_tweetapi activity) {
        this.activity = activity;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Same request flow as the other page tasks, with one manual redirect hop and 5.5 second
     * timeouts.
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

            // The POST body must be sent before the status is read.
            if (args[1].toLowerCase().equals("post")) {
                con.setDoOutput(true);
                DataOutputStream output = new DataOutputStream(con.getOutputStream());
                output.writeBytes(args[2]);
                output.flush();
                output.close();
            }
            status = con.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // Only 302, 301 and 303 count as redirects here.
                if (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_SEE_OTHER)
                    redirect = true;
            }
            if (redirect) {
                // get redirect url from "location" header field
                String newUrl = con.getHeaderField("Location");
                // The first connection is closed before a new one is configured for the Location
                // address.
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
            if (args[1].toLowerCase().equals("post")) {
                try {
                    if (redirect) {
                        // The body is sent again because the redirected connection has not carried
                        // it yet.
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

                    // GET keeps "\n" after every line of the body.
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
            // A bad URL or connection failure gives an empty page, and no config will be found in
            // it.
            return "";
        }

        return content.toString();
    }//end doInBackground

    protected void onPostExecute(String totalResult) {
        super.onPostExecute(totalResult);
        // The config captured next is the attribute text up to the first double quote, left in the
        // page's own escaping. Utils.configValue reads named values such as video_url and vmap_url
        // from it.
        activity.html = totalResult;

        //get the player config of the page
        String result = Utils.firstMatch(activity.html, "data-config=\"(.+?)\"");

        //to insure that the link is vine link.
        if (activity.url2.contains("vine.co")) {
            // Vine pages are recognised by the address in url2, not by the config, and vine()
            // parses html itself.
            activity.vine();
        } else if (!(Utils.configValue(result, "video_url".toLowerCase()).isEmpty())) {
            // A video_url containing ".mp4" is taken as a direct file. Any other non-empty
            // video_url is treated as a playlist address.
            if (Utils.configValue(result, "video_url".toLowerCase()).contains(".mp4")) {
                // got the normal url of video
                //get the link.mp4 after tag video_url
                activity.videolist.add(Utils.configValue(result, "video_url".toLowerCase()));

                if (activity.active) {
                    // use counter for advance
                    if (activity.counter != 5) activity.counter++;
                    activity.mDialogAdvance();
                } else {
                    activity.mDialog = true;
                }
            } else {
                //got m3u8 link with m3u8 host
                activity.m3u8video = Utils.configValue(result, "video_url".toLowerCase());
                // using savedeo.com web to get the mp4 link
                activity.url2 = ThirdPartSupportTwitter.savedeo(activity.url);
                // The playlist address is kept in m3u8video, and the savedeo page for the tweet is
                // tried first. SavedeoPageTask falls back to m3u8video only when that page yields
                // no mp4 link.
                new SavedeoPageTask(activity).execute(activity.url2, "get", "");
            }
        } else if (!(Utils.configValue(result, "vmap_url".toLowerCase()).isEmpty())) { //got the link of vmap
            try {
                // With no video_url, the vmap address is stored so that SavedeoPageTask can fall
                // back to VmapTask if the savedeo page has no mp4 link.
                activity.url2 = Utils.configValue(result, "vmap_url".toLowerCase());
                if (!activity.url2.isEmpty()) {
                    activity.vmap_url = activity.url2;
                    // using savedeo.com web to get the mp4 link
                    activity.url2 = ThirdPartSupportTwitter.savedeo(activity.url);
                    new SavedeoPageTask(activity).execute(activity.url2, "get", "");
                } else {
                    // An empty vmap value skips the third-party page and goes to the dialog step
                    // with what was already collected.
                    if (activity.active) {
                        // use counter for advance
                        if (activity.counter != 5) activity.counter++;
                        activity.mDialogAdvance();
                    } else {
                        activity.mDialog = true;
                    }
                }
            } catch (Exception e) {
                // Any exception in this branch is ignored, and no further step starts from here.
                e.getStackTrace();
            }
        } else {
            //using third party website to get download links.
            activity.url2 = ThirdPartSupportTwitter.savedeo(activity.url);
            // With neither address in the config, only the third-party page is tried. Its
            // fallbacks then see vmap_url and m3u8video as twitterapi reset them.
            new SavedeoPageTask(activity).execute(activity.url2, "get", "");
        }
    }//end onPostExecute
}//end AsyncTask
