package com.talretix.tube_ark;

import a.Utils;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a page in the background and scrapes media links into the owning screen's lists. It
 * takes the URL, the method ("get" or "post" in any case) and a body that is written only for
 * post.
 */
class DownloadTask extends AsyncTask<String, String, String> {
    final tube_video_downloader_dailymotion activity;

    DownloadTask(tube_video_downloader_dailymotion activity) {
        this.activity = activity;
    }

    protected String doInBackground(String... args) {
        HttpURLConnection conn = null;
        android.os.StrictMode.ThreadPolicy policy = new android.os.StrictMode.ThreadPolicy.Builder().permitAll().build();
        android.os.StrictMode.setThreadPolicy(policy);
        StringBuilder response = new StringBuilder("");
        try {
            // Follows one redirect by hand, for 301, 302 and 303. Both requests get 5500 ms connect
            // and read timeouts.
            boolean isRedirect;
            URL url = new URL(args[0]);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(args[1].toUpperCase());
            conn.setReadTimeout(5500);
            conn.setConnectTimeout(5500);
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            HttpURLConnection.setFollowRedirects(true);
            if (args[1].toLowerCase().equals("post")) {
                conn.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(args[2]);
                wr.flush();
                wr.close();
            }
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                isRedirect = status == HttpURLConnection.HTTP_MOVED_TEMP
                        || status == HttpURLConnection.HTTP_MOVED_PERM
                        || status == HttpURLConnection.HTTP_SEE_OTHER;
            } else {
                isRedirect = false;
            }
            if (isRedirect) {
                String newUrl = conn.getHeaderField("Location"); // get redirect url from "location" header field
                conn.disconnect();
                conn = (HttpURLConnection) new URL(newUrl).openConnection();
                conn.setRequestMethod(args[1].toUpperCase());
                conn.setReadTimeout(5500);
                conn.setConnectTimeout(5500);
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                conn.setUseCaches(false);
                conn.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
            }
            // For post, the body goes out through writeBytes, which keeps only the low 8 bits of
            // each char. Response lines are joined with no separator. For get, each line ends in
            // "\n".
            if (args[1].toLowerCase().equals("post")) {
                try {
                    if (isRedirect) {
                        conn.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                        wr.writeBytes(args[2]);
                        wr.flush();
                        wr.close();
                    }
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    while ((line = rd.readLine()) != null) {
                        response.append(line);
                    }
                    rd.close();
                } catch (Exception e) {
                    // Any failure while reading or writing returns an empty string.
                    return "";
                } finally {
                    conn.disconnect();
                }
            } else {
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line).append("\n");
                    }
                    reader.close();
                } catch (Exception e) {
                    return "";
                } finally {
                    conn.disconnect();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response.toString();
    }

    /**
     * Runs on the UI thread and appends to the lists that asynReadyToRun cleared.
     */
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        activity.html = result;
        // Reads the og:image and og:description meta values. An empty image entry is dropped later
        // by mDialogAdvance.
        activity.imagelist.add(Utils.firstMatch(activity.html, "property=\"og:image\" content=\"([^\"]+)\""));
        activity.desc = Utils.firstMatch(activity.html, "property=\"og:description\" content=\"([^\"]+)\"");
        // Captures the text after "qualities": up to the first "}]}". That closing is cut off by
        // the match, so it is added back before parsing. Each key maps to an array of objects with
        // a "url" field, and only urls containing ".mp4" are kept. An empty match fails to parse
        // and leaves the list for the fallback below.
        String qualitiesJson = Utils.firstMatch(activity.html, "\"qualities\":((.+?))\\}\\]\\}");
        if (!qualitiesJson.isEmpty()) {
            qualitiesJson = qualitiesJson + "}]}";
        }
        try {
            JSONObject qualities = new JSONObject(qualitiesJson);
            for (int i = 0; i < qualities.length(); i++) {
                for (int j = 0; j < qualities.getJSONArray(qualities.names().get(i).toString()).length(); j++) {
                    String videoUrl = qualities.getJSONArray(qualities.names().get(i).toString()).getJSONObject(j).getString("url");
                    if (videoUrl.contains(".mp4")) {
                        activity.videolist.add(videoUrl);
                    }
                }
            }
        } catch (JSONException e) {
            e.getStackTrace();
        }
        // As a fallback, collects every quoted http link containing ".mp4" from the unescaped
        // page, with backslashes removed. This replaces the list instance.
        if (activity.videolist.size() == 0) {
            activity.videolist = Utils.allMatches(Utils.unescape(activity.html), "\"(http([^\\s\"]+)?\\.mp4([^\\s\"]+)?)\"");
            for (int i = 0; i < activity.videolist.size(); i++) {
                activity.videolist.set(i, activity.videolist.get(i).replace("\\", ""));
            }
        }
        // If the screen is visible, the results are shown now. Otherwise mDialog defers them to
        // onResume.
        if (tube_video_downloader_dailymotion.active) {
            if (tube_video_downloader_dailymotion.counter != 5)
                tube_video_downloader_dailymotion.counter++;
            activity.mDialogAdvance();
        } else {
            tube_video_downloader_dailymotion.mDialog = true;
        }
    }
}
