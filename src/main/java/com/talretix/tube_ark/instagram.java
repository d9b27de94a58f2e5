/*
 * Talks to Instagram's web sign-in and private API and keeps the results in static fields shared
 * by the screens. getLoginInstagram signs in and fills sessionID and userID, which api then sends
 * as its Cookie header on every call; checkLoginUserSessionID, getUserList and getUserStories are
 * built on api. The list methods replace userList or userResults only after parsing a whole
 * answer, and every network method turns any failure into false instead of throwing. These calls
 * block on the network, so they must run off the main thread.
 */
package com.talretix.tube_ark;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class instagram {
    static String sessionID = "";
    static String userID = "";
    // the signed-in account's password, kept in memory only, for giveATry's sign-in retry
    static String password = "";
    /**
     * One cookie store for the process; getLoginInstagram fills it when handed this manager, as
     * the login screen does.
     */
    static CookieManager cookieManager = new CookieManager();
    static ArrayList<userlistdata> userList = new ArrayList<userlistdata>();
    static ArrayList<usermapdata> userResults = new ArrayList<usermapdata>();

    /**
     * False when there is no active network or it is not connected.
     */
    static boolean isNetworkConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    static void setSessionID(String id) {
        sessionID = id;
    }

    static void setUserID(String id) {
        userID = id;
    }

    static CookieManager getCookiesManagers() {
        return cookieManager;
    }

    /**
     * Returns the value of the first cookie with that name under any URI in the store, or "" when
     * there is none, so a missing csrftoken is sent as an empty value rather than failing.
     */
    private static String cookie(CookieManager manager, String name) {
        for (HttpCookie c : manager.getCookieStore().getCookies()) {
            if (c.getName().equals(name)) {
                return c.getValue();
            }
        }
        return "";
    }

    /**
     * Joins the body's lines with no separators, which JSON parsing tolerates, then disconnects.
     */
    private static String read(HttpURLConnection con) throws Exception {
        StringBuilder result = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
        String line;
        while ((line = reader.readLine()) != null) {
            result.append(line);
        }
        reader.close();
        con.disconnect();
        return result.toString();
    }

    // GET on the private API with the session cookie; a 4xx answer throws.
    private static JSONObject api(String url) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestProperty("Cookie", "sessionid=" + sessionID + "; ds_user_id=" + userID);
        return new JSONObject(read(con));
    }

    static boolean getLoginInstagram(String url, CookieManager manager, String user, String password) {
        try {
            // This first GET only collects the csrftoken cookie: getHeaderFields sends the
            // request, and put stores its Set-Cookie values for the site.
            HttpURLConnection con = (HttpURLConnection) new URL("https://www.instagram.com/").openConnection();
            manager.put(new URI("https://www.instagram.com/"), con.getHeaderFields());
            read(con);
            String csrf = cookie(manager, "csrftoken");

            con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setRequestProperty("Cookie", "csrftoken=" + csrf);
            con.setRequestProperty("X-CSRFToken", csrf);
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            // Both fields are URL-encoded so that characters such as & or = in a password don't
            // split the form; password here is the parameter, not the static field, which this
            // method leaves alone.
            wr.writeBytes("username=" + URLEncoder.encode(user, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"));
            wr.close();
            manager.put(new URI(url), con.getHeaderFields());
            JSONObject json = new JSONObject(read(con));
            // A reply whose authenticated flag is missing or false returns false before any field
            // or preference changes.
            if (!json.optBoolean("authenticated")) {
                return false;
            }
            userID = json.getString("userId");
            sessionID = cookie(manager, "sessionid");
            // Needs MainActivity.sharedPref, set in MainActivity.onCreate; csrf is read again
            // because the sign-in reply's cookies were just stored.
            MainActivity.sharedPref.edit().putString("user_id", userID).putString("sessionID", sessionID)
                    .putString("cookies", "sessionid=" + sessionID + "; ds_user_id=" + userID)
                    .putString("csrf", cookie(manager, "csrftoken")).apply();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static boolean checkLoginUserSessionID() {
        try {
            // True only when the session cookie gets an answer with a user object; an expired
            // session, a network error or bad JSON all give false.
            return api("https://i.instagram.com/api/v1/accounts/current_user/").has("user");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads each tray entry's user pk, username and profile picture ("" when absent); the list is
     * swapped in only after every entry has parsed, so a failure keeps the old userList.
     */
    static boolean getUserList(String url) {
        try {
            JSONArray tray = api(url).getJSONArray("tray");
            ArrayList<userlistdata> list = new ArrayList<userlistdata>();
            for (int i = 0; i < tray.length(); i++) {
                JSONObject user = tray.getJSONObject(i).getJSONObject("user");
                list.add(new userlistdata(user.getString("pk"), user.getString("username"), user.optString("profile_pic_url")));
            }
            userList = list;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static boolean getUserStories(String id) {
        try {
            JSONObject json = api("https://i.instagram.com/api/v1/feed/user/" + id + "/reel_media/");
            String username = json.getJSONObject("user").getString("username");
            JSONArray items = json.getJSONArray("items");
            ArrayList<usermapdata> list = new ArrayList<usermapdata>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // The first candidate in image_versions2 is the picture for both kinds of item.
                String picture = item.getJSONObject("image_versions2").getJSONArray("candidates").getJSONObject(0).getString("url");
                // media_type 2 marks a video, whose first video_versions url is kept; any other
                // type is stored as a picture with video set to "".
                if (item.getInt("media_type") == 2) {
                    list.add(new usermapdata(username, true, item.getJSONArray("video_versions").getJSONObject(0).getString("url"), picture));
                } else {
                    list.add(new usermapdata(username, false, "", picture));
                }
            }
            userResults = list;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * One user of the stories tray.
     */
    public static class userlistdata {
        private String id;
        private String username;
        private String picture;

        userlistdata(String id, String username, String picture) {
            this.id = id;
            this.username = username;
            this.picture = picture;
        }

        public String getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        public String getPicture() {
            return picture;
        }
    }

    /**
     * One story item of a user: a picture, or a video with its picture.
     */
    public static class usermapdata {
        private String username;
        private boolean isVideo;
        private String video;
        private String picture;

        /**
         * For a picture item, getUserStories passes isVideo false and video "".
         */
        usermapdata(String username, boolean isVideo, String video, String picture) {
            this.username = username;
            this.isVideo = isVideo;
            this.video = video;
            this.picture = picture;
        }

        public String getUsername() {
            return username;
        }

        public boolean getIsVideo() {
            return isVideo;
        }

        public String getVideo() {
            return video;
        }

        public String getPicture() {
            return picture;
        }
    }
}
