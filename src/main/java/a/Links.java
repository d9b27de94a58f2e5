package a;

import android.net.Uri;

import java.util.ArrayList;

/**
 * Link helpers.
 */
public class Links {
    /** Cleans a typed, pasted or shared link of the blanks and invisible marks that come with it. */
    public static String clean(String link) {
        return link.replaceAll("[\\u200B-\\u200D\\uFEFF]", "").trim();
    }

    /** The extension of the url's file with its dot, "" when it has none. */
    public static String extension(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.lastIndexOf('.') < 0) {
            return "";
        }
        return name.substring(name.lastIndexOf('.'));
    }

    public static String hostUrl(String protocol, String host) {
        return protocol + "://" + host;
    }

    /** The entries of an m3u8 playlist: its lines that are not tags or empty. */
    public static ArrayList<String> playlistEntries(String playlist) {
        ArrayList<String> entries = new ArrayList<>();
        for (String line : playlist.split("\n")) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                entries.add(line);
            }
        }
        return entries;
    }
}
