/*
 * Loads a page that may list direct mp4 links and takes every quoted mp4 address from it; when
 * there are none, it falls back to the vmap step or the playlist step. An address containing
 * "savedeo.com" is fetched with Jsoup and returned as the parsed document's HTML. Any other
 * address goes through a plain HttpURLConnection with one manual redirect. onPostExecute runs on
 * the main thread, replaces the activity's videolist with the matches, and then either reaches the
 * results dialog or starts VmapTask or M3u8PlaylistTask, both of which end at the same dialog
 * step.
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

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

class SavedeoPageTask extends AsyncTask<String, String, String> {

    final tube_video_downloader_tweetapi activity;

    SavedeoPageTask(tube_video_downloader_tweetapi activity) {
        this.activity = activity;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    ////// string results
    protected String doInBackground(String... args) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        StringBuilder content = new StringBuilder("");

        //using jsoup
        if (args[0].contains("savedeo.com")) {
            Document doc;
            try {
                // Jsoup waits up to 10 seconds here, longer than the 5.5 second timeouts of the
                // other branch. Any IOException, including a timeout or an error status, gives an
                // empty result.
                doc = Jsoup.connect(args[0])
                        .timeout(10000)
                        .get();
                // doc.html() is the re-serialized document rather than the raw bytes, so its
                // whitespace and attribute quoting can differ from what the server sent.
                content.append(doc.html());
            } catch (IOException e) {
                return "";
            }
        } else {
            // for redirection
            boolean redirect = false;
            // normally, 3xx is redirect
            int status;
            // The arguments are url, method and POST body. A 301, 302 or 303 is followed once by
            // opening a new connection to the Location header.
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

                // The body goes out before the status is read, since reading the status completes
                // the request.
                if (args[1].toLowerCase().equals("post")) {
                    con.setDoOutput(true);
                    DataOutputStream output = new DataOutputStream(con.getOutputStream());
                    output.writeBytes(args[2]);
                    output.flush();
                    output.close();
                }
                status = con.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_SEE_OTHER)
                        redirect = true;
                }
                if (redirect) {
                    // get redirect url from "location" header field
                    String newUrl = con.getHeaderField("Location");
                    // The old connection is dropped before the redirect target gets a freshly
                    // configured one.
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
                            // The redirected connection needs the POST body sent again.
                            con.setDoOutput(true);

                            DataOutputStream output = new DataOutputStream(con.getOutputStream());
                            output.writeBytes(args[2]);
                            output.flush();
                            output.close();
                        }

                        BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        String line;

                        // POST bodies are joined without line breaks.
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

                        // GET bodies keep one "\n" per line.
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
                // Only reached before any body was read, so the returned content is empty.
                e.printStackTrace();
            }
        }//end not savedeo
        return content.toString();
    }//end doInBackground

    protected void onPostExecute(String totalResult) {
        super.onPostExecute(totalResult);
        // The page text is kept in the shared html field for the steps that follow.
        activity.html = totalResult;

        //check if there is any mp4 link.
        activity.videolist = Utils.allMatches(activity.html, "\"(http.+?\\.mp4(\\?[^\"]+)?)\"");
        if (activity.videolist.size() > 0) {
            if (activity.active) {
                // use counter for advance
                if (activity.counter != 5) activity.counter++;
                activity.mDialogAdvance();
            } else {
                activity.mDialog = true;
            }
        } else { // couldn't get link download to start from beginning
            if (!activity.vmap_url.isEmpty()) { // use vmap tag
                // A vmap address saved by VideoConfigTask takes priority over the playlist
                // address.
                new VmapTask(activity).execute(activity.vmap_url, "get", "");
            } else { // using m3u8 without checking advance mode!
                try {
                    // Links.hostUrl joins the playlist's scheme and host so that M3u8PlaylistTask
                    // can complete relative entries. m3u8video is "" after twitterapi unless
                    // VideoConfigTask set it, and an empty or relative address fails URL parsing
                    // and lands in the catch.
                    activity.m3u8host = Links.hostUrl(new URL(activity.m3u8video).getProtocol(), new URL(activity.m3u8video).getHost());
                    new M3u8PlaylistTask(activity).execute(activity.m3u8video, "get", "");
                } catch (MalformedURLException e) {
                    //couldn't get link at all!
                    if (activity.active) {
                        // use counter for advance
                        if (activity.counter != 5) activity.counter++;
                        // Neither fallback could start, so whatever the earlier steps collected
                        // goes to the dialog step.
                        activity.mDialogAdvance();
                    } else {
                        activity.mDialog = true;
                    }
                }
            }
        }
    }//end onPostExecute
}//end AsyncTask
