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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one page off the main thread and hands the video, thumbnail and description fields to
 * the activity. It holds the activity until it finishes.
 */
class FetchTask extends AsyncTask<String, String, String> {
    final vine activity;

    FetchTask(vine activity) {
        this.activity = activity;

    }

    @Override
    protected String doInBackground(String... strings) {
        // Lifts StrictMode limits for this worker thread only.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        StringBuilder response = new StringBuilder("");
        try {
            //strings[0] = url , string[1] = METHOD for send like "get/post" , string[2] = postdata
            HttpURLConnection httpClient = (HttpURLConnection) new URL(strings[0]).openConnection();
            httpClient.setRequestMethod(strings[1].toUpperCase());    // optional default is GET
            httpClient.setReadTimeout(5500);
            httpClient.setConnectTimeout(5500);
            httpClient.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
            httpClient.setUseCaches(false);
            httpClient.setInstanceFollowRedirects(true);
            HttpURLConnection.setFollowRedirects(true);
            if (strings[1].toLowerCase().equals("post")) {
                httpClient.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(httpClient.getOutputStream());
                wr.writeBytes(strings[2]);
                wr.flush();
                wr.close();
            }
            int status = httpClient.getResponseCode();
            boolean redirect = false;
            // HttpURLConnection does not follow redirects that change protocol, so a 301, 302 or
            // 303 is followed here by hand, one hop only. Both connections get 5500 ms connect and
            // read timeouts.
            if (status != HttpURLConnection.HTTP_OK) {
                if (status == HttpURLConnection.HTTP_MOVED_TEMP
                        || status == HttpURLConnection.HTTP_MOVED_PERM
                        || status == HttpURLConnection.HTTP_SEE_OTHER)
                    redirect = true;
            }
            if (redirect) {
                String newUrl = httpClient.getHeaderField("Location");
                httpClient.disconnect();
                httpClient =  (HttpURLConnection) new URL(newUrl).openConnection();
                httpClient.setRequestMethod(strings[1].toUpperCase());    // optional default is GET
                httpClient.setReadTimeout(5500);
                httpClient.setConnectTimeout(5500);
                httpClient.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                httpClient.setUseCaches(false);
                httpClient.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
            }
            // POST writes strings[2] as bytes and joins the response lines with no separator. GET
            // keeps a newline after each line. Any read failure yields an empty response rather
            // than partial text.
            if (strings[1].toLowerCase().equals("post")) {
                try {
                    if (redirect) {
                        httpClient.setDoOutput(true);

                        DataOutputStream wr = new DataOutputStream(httpClient.getOutputStream());
                        wr.writeBytes(strings[2]);
                        wr.flush();
                        wr.close();
                    }

                    BufferedReader in = new BufferedReader(new InputStreamReader(httpClient.getInputStream()));
                    String inputLine;

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                } catch (Exception e) {
                    response = new StringBuilder("");
                } finally {
                    httpClient.disconnect();
                }
            } else {  // Get
                try {

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpClient.getInputStream()));

                    for (String line; (line = bufferedReader.readLine()) != null; ) {
                        response.append(line).append("\n");
                    }
                    bufferedReader.close();
                } catch (Exception e) {
                    response = new StringBuilder("");
                } finally {
                    httpClient.disconnect();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Empty string on any failure, so onPostExecute finds no fields.
        return response.toString();
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        activity.html = result;

        try {
            JSONObject jObject = new JSONObject("{\"thumbnailUrl\":\"" + Utils.firstMatch(activity.html, "\"thumbnailUrl\":\"([^\"]+)\"") + "\",\"videoUrl\":\"" + Utils.firstMatch(activity.html, "\"videoUrl\":\"([^\"]+)\"") + "\"}");
            activity.videolist.add(jObject.getString("videoUrl"));
            activity.imagelist.add(jObject.getString("thumbnailUrl"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        activity.desc = Utils.firstMatch(activity.html, "\"description\":\"([^\"]+)\"");

        // If the screen is stopped, the result waits behind mDialog and is shown by onResume.
        if (vine.active) {
            if (vine.counter != 5) {
                vine.counter++;
            }
            activity.mDialogAdvance();
        } else {
            vine.mDialog = true;
        }

    }

}
