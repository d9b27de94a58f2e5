/*
 * Fetches a second page chosen by HtmlLoadTask and hands its text to the screen's parser for that
 * host. doInBackground makes the same request as HtmlLoadTask: the method and optional body come
 * from the arguments, one manual redirect hop is followed, and a failed request or read yields an
 * empty string. onPostExecute stores the text in activity.html and calls one parser on the
 * activity based on activity.web, which must already hold the link that was fetched.
 */
package com.talretix.tube_ark;

import android.os.AsyncTask;
import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class PageLoadTask extends AsyncTask<String, String, String> {

    /**
     * Screen that set web before starting this task; its html is overwritten with the fetched
     * text.
     */
    private final tube_video_downloader_tumblr activity;

    PageLoadTask(tube_video_downloader_tumblr activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... strings) {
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

            // The body is sent before getResponseCode, which issues the request.
            if (strings[1].toLowerCase().equals("post")) {
                connection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(strings[2]);
                wr.flush();
                wr.close();
            }
            int status = connection.getResponseCode();
            boolean redirect = false;
            // A 301, 302 or 303 leads to a new connection on the Location link, with the same
            // settings.
            if (status != HttpURLConnection.HTTP_OK) {
                if (status == HttpURLConnection.HTTP_MOVED_TEMP
                        || status == HttpURLConnection.HTTP_MOVED_PERM
                        || status == HttpURLConnection.HTTP_SEE_OTHER) {
                    redirect = true;
                }
            }
            String reurl = "";
            // Only one manual hop is made.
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
                    // The body went out on the first connection, so it is resent only after a
                    // redirect.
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
                        res.append(line);
                    }
                    in.close();
                } catch (Exception e) {
                    // Any read failure, including an error status such as 404, discards partial
                    // text and leaves an empty result.
                    res = new StringBuilder("");
                } finally {
                    connection.disconnect();
                }
            } else {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line;
                    while ((line = in.readLine()) != null) {
                        // Get keeps line breaks; the post branch above joins lines without them.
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
            // Nothing has been appended when this is reached, so the result is empty.
            e.printStackTrace();
        }
        return res.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The parser called below reads this field, not the argument.
        activity.html = result;
        // Hosts are tested in order and the first substring found wins; a link matching none of
        // them calls no parser.
        if (activity.web.contains("instagram.com")) {
            activity.instagram();
        } else if (activity.web.contains("tube_video_downloader_8")) {
            activity.tumblr();
        } else if (activity.web.contains("vine.co")) {
            activity.vine();
        } else if (activity.web.contains("vimeo.com")) {
            activity.vimeo();
        } else if (activity.web.contains("tube_video_downloader_3.com")) {
            activity.dailymotion();
        }
    }

}
