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

class pinterest$async extends AsyncTask<String, String, String> {
    private final pinterest activity;

    pinterest$async(pinterest activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // onPreExecute runs on the main thread, so this permit-all policy also applies to the main
        // thread from here on.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    @Override
    protected String doInBackground(String... args) {
        // The worker thread gets its own permit-all policy.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        StringBuilder result = new StringBuilder("");
        try {
            // args[0] is the URL and args[1] the method, compared case-insensitively; args[2] is
            // read only on the post path as the request body.
            String link = args[0];

            URL url = new URL(link);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod(args[1].toUpperCase());
            urlConnection.setReadTimeout(330 * 1000 / 60);
            urlConnection.setConnectTimeout(330 * 1000 / 60);
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");

            urlConnection.setUseCaches(false);
            urlConnection.setInstanceFollowRedirects(true);
            HttpURLConnection.setFollowRedirects(true);

            if (args[1].toLowerCase().equals("post")) {
                urlConnection.setDoOutput(true);
                DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
                dos.writeBytes(args[2]);
                dos.flush();
                dos.close();
            }
            // Reading the status code sends the request on the first connection.
            int statusCode = urlConnection.getResponseCode();

            boolean redirect = false;
            // HttpURLConnection does not follow a redirect that changes protocol, such as http to
            // https, so 301, 302 and 303 are followed here by hand, one hop only.
            if (statusCode != HttpURLConnection.HTTP_OK) {
                if (statusCode == HttpURLConnection.HTTP_MOVED_TEMP
                        || statusCode == HttpURLConnection.HTTP_MOVED_PERM
                        || statusCode == HttpURLConnection.HTTP_SEE_OTHER)
                    redirect = true;
            }

            if (redirect) {
                String newUrl = urlConnection.getHeaderField("Location");
                urlConnection.disconnect();
                urlConnection = (HttpURLConnection) new URL(newUrl).openConnection();
                urlConnection.setRequestMethod(args[1].toUpperCase());
                // 330 * 1000 / 60 is 5500 ms, as on the first connection.
                urlConnection.setReadTimeout(330 * 1000 / 60);
                urlConnection.setConnectTimeout(330 * 1000 / 60);
                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                urlConnection.setUseCaches(false);
                urlConnection.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
            }

            if (args[1].toLowerCase().equals("post")) {
                try {
                    if (redirect) {
                        urlConnection.setDoOutput(true);

                        DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
                        dos.writeBytes(args[2]);
                        dos.flush();
                        dos.close();
                    }


                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Post responses are joined without line breaks, while get responses keep
                        // one "\n" per line.
                        result.append(line);
                    }
                    reader.close();

                } catch (Exception e) {
                    // Any failure while sending or reading returns an empty page, which leaves
                    // every list empty and ends in the no-result toast.
                    return "";
                } finally {
                    urlConnection.disconnect();
                }
            } else {
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line).append("\n");
                    }
                    reader.close();
                } catch (Exception e) {
                    return "";
                } finally {
                    urlConnection.disconnect();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    protected void onPostExecute(final String html) {
        super.onPostExecute(html);


        activity.html = html;

        // Candidates are added even when nothing matched; mDialogAdvance later drops null and
        // empty ones.
        String images = d.b(activity.html, "name=\"twitter:image:src\" content=\"([^\"]+)\"");
        activity.imagelist.add(images);

        images = d.b(activity.html, "src=\"(https:\\/\\/[^\"]+\\.gif)\"");
        activity.imagelist.add(images);

        images = d.b(activity.html, "\"image\":\"(https:\\/\\/[^\"]+\\.gif)\"");
        activity.imagelist.add(images);

        activity.desc = d.b(activity.html, "name=\"og:description\" content=\"([^\"]+)\"");


        // If the activity is stopped, the dialog is deferred by setting mDialog, and onResume
        // shows it later.
        if (pinterest.active){
            // counter is incremented only while it differs from 5.
            if (pinterest.counter !=5){
                pinterest.counter++;
            }
            activity.mDialogAdvance();
        } else {
            pinterest.mDialog = true;
        }
    }
}
