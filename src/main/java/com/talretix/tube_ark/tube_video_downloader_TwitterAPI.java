/*
 * Fetches one tweet's JSON from the public syndication endpoint and turns it into a single media
 * bundle. getTweetId pulls the numeric id out of a status URL, and twitter takes that id and reads
 * the whole response. It then collects photo URLs and mp4 video variant URLs from mediaDetails,
 * adds any photos entries not already collected, and wraps them together with the tweet text.
 */
package com.talretix.tube_ark;

import a.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class tube_video_downloader_TwitterAPI {

    static String getTweetId(String url) {
        return Utils.firstMatch(url, "/status(?:es)?/(\\d+)");
    }

    ArrayList<tube_video_downloader_MediaObjects> twitter(String tweetId) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL("https://cdn.syndication.twimg.com/tweet-result?id=" + tweetId + "&lang=en").openConnection();
        con.setRequestMethod("GET");
        StringBuilder content = new StringBuilder();
        // getInputStream throws for an error status, so the exception leaves the method; the
        // finally block still disconnects.
        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            String line;
            while ((line = rd.readLine()) != null)
                content.append(line).append("\n");
            rd.close();
        } finally {
            con.disconnect();
        }

        JSONObject tweet = new JSONObject(content.toString());
        ArrayList<String> images = new ArrayList<>();
        ArrayList<String> videos = new ArrayList<>();
        JSONArray media = tweet.optJSONArray("mediaDetails");
        for (int x = 0; media != null && x < media.length(); x++) {
            JSONObject item = media.getJSONObject(x);
            if (item.optString("type").equals("photo")) images.add(item.getString("media_url_https"));
            // Every mp4 variant is kept, so one video offered at several sizes adds several URLs;
            // variants of other content types are skipped.
            JSONArray variants = item.has("video_info") ? item.getJSONObject("video_info").optJSONArray("variants") : null;
            for (int v = 0; variants != null && v < variants.length(); v++)
                if (variants.getJSONObject(v).optString("content_type").equals("video/mp4"))
                    videos.add(variants.getJSONObject(v).getString("url"));
        }
        // The photos array can repeat URLs already taken from mediaDetails; the contains check
        // keeps each URL once, in first-seen order.
        JSONArray photos = tweet.optJSONArray("photos");
        for (int x = 0; photos != null && x < photos.length(); x++)
            if (!images.contains(photos.getJSONObject(x).getString("url")))
                images.add(photos.getJSONObject(x).getString("url"));

        ArrayList<tube_video_downloader_MediaObjects> result = new ArrayList<>();
        // The list always has exactly one element. A tweet without a text field gets an empty
        // string from optString.
        result.add(new tube_video_downloader_MediaObjects(images, videos, tweet.optString("text")));
        return result;
    }
}
