/*
 * Downloads a vmap document, takes the first https address in it as a playlist, and hands that to
 * M3u8PlaylistTask, first setting m3u8host from the address so relative playlist entries can be
 * completed. If no https address is found, the lookup ends at the results dialog with whatever
 * earlier steps collected. The request part takes url, method and POST body as its three arguments
 * and shares the one-hop redirect handling of the other page tasks.
 */
package com.talretix.tube_ark;

import a.Links;
import a.Utils;

import android.os.AsyncTask;
import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class VmapTask extends AsyncTask<String, String, String> {

    final tube_video_downloader_tweetapi activity;

    VmapTask(tube_video_downloader_tweetapi activity) {
        this.activity = activity;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Returns the body text, or an empty string when the request or read fails.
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

            // The POST body goes out before the status is read.
            if (args[1].toLowerCase().equals("post")) {
                con.setDoOutput(true);
                DataOutputStream output = new DataOutputStream(con.getOutputStream());
                output.writeBytes(args[2]);
                output.flush();
                output.close();
            }
            status = con.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // Only 302, 301 and 303 trigger the single manual redirect.
                if (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_SEE_OTHER)
                    redirect = true;
            }
            if (redirect) {
                // get redirect url from "location" header field
                String newUrl = con.getHeaderField("Location");
                // The first connection is closed and a new one is set up for the Location address.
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
                        // The redirected connection needs the POST body written again.
                        con.setDoOutput(true);

                        DataOutputStream output = new DataOutputStream(con.getOutputStream());
                        output.writeBytes(args[2]);
                        output.flush();
                        output.close();
                    }

                    BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String line;

                    // POST bodies have no line breaks, and the https pattern in onPostExecute
                    // needs one to end a match.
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

                    // The appended "\n" ends each line so that the pattern in onPostExecute can
                    // stop there.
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
            // Reached only before any body was read, so the content returned is empty.
            e.printStackTrace();
        }

        return content.toString();
    }//end doInBackground

    protected void onPostExecute(String totalResult) {
        super.onPostExecute(totalResult);
        // The vmap text is kept in html like the other steps' pages.
        activity.html = totalResult;

        //get m3u8 links form vmap file
        activity.videoTester = Utils.firstMatch(activity.html, "(https.+?\\n)");
        if (!activity.videoTester.isEmpty()) {
            // m3u8host must be set before M3u8PlaylistTask runs its onPostExecute, which prefixes
            // relative entries with it.
            try {
                // the playlist's own host, for its /-rooted entries
                activity.m3u8host = Links.hostUrl(new URL(activity.videoTester).getProtocol(), new URL(activity.videoTester).getHost());
            } catch (MalformedURLException e) {
                // A malformed address leaves m3u8host as it was, "" after twitterapi, yet the
                // playlist request below still starts.
                e.printStackTrace();
            }
            //start processing m3u8 links
            new M3u8PlaylistTask(activity).execute(activity.videoTester, "get", "");
        } else {
            //couldn't get link download
            if (activity.active) {
                // use counter for advance
                if (activity.counter != 5) activity.counter++;
                // Without an https address, the lookup ends here with whatever earlier steps
                // collected.
                activity.mDialogAdvance();
            } else {
                activity.mDialog = true;
            }
        }
    }//end onPostExecute
}//end AsyncTask
