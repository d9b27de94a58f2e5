package com.talretix.tube_ark;

import a.d;

import android.os.AsyncTask;
import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

    // Async Task: loads the page and extracts its media links into the activity
    class async extends AsyncTask<String, String, String> {
        /**
         * Holds the activity strongly; onPostExecute writes into this instance's fields even after
         * it has finished.
         */
        final tube_video_downloader_instaapi activity;

        async(tube_video_downloader_instaapi activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(String... args) {

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();

            StrictMode.setThreadPolicy(policy);

            StringBuilder result = new StringBuilder("");
            String HttpResult = "";
            try {
                URL myurl = new URL(args[0]);
                HttpURLConnection con = (HttpURLConnection) myurl.openConnection();
                con.setRequestMethod(args[1].toUpperCase());
                con.setReadTimeout(5500);
                con.setConnectTimeout(5500);
                con.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) " +
                        "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                con.setUseCaches(false);

                con.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);

                if (args[1].toLowerCase().equals("post")) {
                    con.setDoOutput(true);
                    DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                    wr.writeBytes(args[2]);
                    wr.flush();
                    wr.close();
                }
                // Reading the status code sends the request.
                int statusCode = con.getResponseCode();

                boolean redirect = false;
                // Follows at most one 301/302/303 hop by hand, since HttpURLConnection doesn't
                // follow redirects that change protocol. Both connections get 5.5 s timeouts.
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    if (statusCode == HttpURLConnection.HTTP_MOVED_TEMP
                            || statusCode == HttpURLConnection.HTTP_MOVED_PERM
                            || statusCode == HttpURLConnection.HTTP_SEE_OTHER)
                        redirect = true;
                }
                if (redirect) {

                    // open the new connnection again
                    String newUrl = con.getHeaderField("Location");
                    con.disconnect();

                    // A missing Location header makes new URL throw; the outer catch then returns
                    // "".
                    con = (HttpURLConnection) new URL(newUrl).openConnection();
                    con.setRequestMethod(args[1].toUpperCase());
                    con.setReadTimeout(5500);
                    con.setConnectTimeout(5500);
                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) " +
                            "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    con.setUseCaches(false);

                    con.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }

                if (args[1].toLowerCase().equals("post")) {

                    try {

                        if (redirect) {
                            con.setDoOutput(true);

                            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                            wr.writeBytes(args[2]);
                            wr.flush();

                            wr.close();
                        }

                        BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        String line;
                        while ((line = rd.readLine()) != null) {
                            result.append(line);
                        }
                        rd.close();
                    } catch (Exception e) {
                        return HttpResult;
                    } finally {
                        con.disconnect();
                    }
                } else {
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        String line;

                        while ((line = reader.readLine()) != null) {
                            // The GET path keeps line breaks, but the POST path joins lines
                            // without them.
                            result.append(line).append("\n");
                        }

                        reader.close();
                    } catch (Exception e) {

                        return HttpResult;
                    } finally {
                        con.disconnect();
                    }
                }

            } catch (IOException e) {

                e.printStackTrace();
            }
            HttpResult = result.toString();

            return HttpResult;
        }


        /**
         * Runs on the main thread. An empty result still goes through and ends in the "no result"
         * toast. If the screen is stopped, only mDialog is set, and onResume shows the results
         * later.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            activity.html = result;


            // Video and image links come from og:video and og:image meta tags, and the caption
            // from a "caption" JSON field.
            activity.videolist = d.c(activity.html, "property=\"og:video\" content=\"([^\"]+)\"");
            activity.imagelist = d.c(activity.html, "property=\"og:image\" content=\"([^\"]+)\"");
            activity.desc = d.b(activity.html, "\"caption\": \"([^\"]+)\"");


            if (tube_video_downloader_instaapi.active) {
                if (tube_video_downloader_instaapi.counter != 5) {
                    ++tube_video_downloader_instaapi.counter;
                }
                activity.mDialogAdvance();
            } else {
                tube_video_downloader_instaapi.mDialog = true;
            }

        }
    }
