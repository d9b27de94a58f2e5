package a;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared text, file and clipboard helpers of the screens.
 */
public class Utils {
    static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mkv", "webm", "avi", "mov", "m4v", "ts");
    static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp");
    static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "opus", "amr");
    static final List<String> OTHER = Arrays.asList("pdf", "txt", "zip", "apk", "doc", "docx", "m3u8");

    static long last;

    /** A fresh base name for a saved file: the current millisecond, or one past the last name given. */
    public static synchronized String newFileName() {
        last = Math.max(System.currentTimeMillis(), last + 1);
        return String.valueOf(last);
    }

    /** The clipboard's text, "" when it is empty. */
    public static String clipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip() || clipboard.getPrimaryClip().getItemCount() == 0) {
            return "";
        }
        CharSequence text = clipboard.getPrimaryClip().getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** Pixels to dp. */
    public static float pxToDp(int px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /** The size text of a queue row: downloaded and total megabytes. */
    public static String sizeText(int percent, int totalBytes) {
        double total = totalBytes / 1048576.0;
        return String.format(Locale.US, "%.2f MB / %.2f MB", total * percent / 100, total);
    }

    /** Undoes the escapes that links and scripts carry in a page's text. */
    public static String unescape(String text) {
        Matcher m = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        }
        m.appendTail(sb);
        return sb.toString().replace("\\/", "/").replace("&quot;", "\"").replace("&#39;", "'")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    /** The value of key in a data-config attribute's escaped JSON, "" when it has none. */
    public static String configValue(String config, String key) {
        return firstMatch(unescape(config), "\"" + Pattern.quote(key) + "\"\\s*:\\s*\"([^\"]*)\"");
    }

    /** Opens a file in another app. */
    public static void openFile(String path, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri(path, activity), mime(path));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, "No app can open this file.", Toast.LENGTH_SHORT).show();
        }
    }

    /** Copies a file into a folder, moving it when move is set. */
    public static void copyFile(File src, File destDir, boolean move) throws IOException {
        File dest = new File(destDir, src.getName());
        if (dest.getCanonicalFile().equals(src.getCanonicalFile())) {
            return;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        if (move && !src.delete()) {
            throw new IOException("cannot remove " + src);
        }
    }

    /** Has the media scanner see a file, or each file of a folder. */
    public static void scanMedia(File file, Context context) {
        File[] files = file.isDirectory() ? file.listFiles() : new File[]{file};
        if (files == null) {
            return;
        }
        String[] paths = new String[files.length];
        for (int x = 0; x < files.length; x++) {
            paths[x] = files[x].getAbsolutePath();
        }
        MediaScannerConnection.scanFile(context, paths, null, null);
    }

    /** The first group of the first match, "" when none. */
    public static String firstMatch(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() && m.group(1) != null ? m.group(1) : "";
    }

    /** Launches an app, or opens its store page when it is not installed. */
    public static void openApp(String packageName, Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Drops a moved file's old path from the media store. */
    public static void removeFromMediaStore(File file, Context context) {
        context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
    }

    /** The first group of every match. */
    public static ArrayList<String> allMatches(String text, String regex) {
        ArrayList<String> list = new ArrayList<>();
        Matcher m = Pattern.compile(regex).matcher(text);
        while (m.find()) {
            list.add(m.group(1));
        }
        return list;
    }

    /** Shares a file. */
    public static void shareFile(String path, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mime(path));
        intent.putExtra(Intent.EXTRA_STREAM, uri(path, activity));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Share"));
    }

    public static boolean isVideo(String path) {
        return VIDEO.contains(extension(path));
    }

    public static boolean isImage(String path) {
        return IMAGE.contains(extension(path));
    }

    public static boolean isAudio(String path) {
        return AUDIO.contains(extension(path));
    }

    public static boolean isOtherFile(String path) {
        return OTHER.contains(extension(path));
    }

    static String extension(String path) {
        return path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
    }

    static String mime(String path) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension(path));
        return type == null ? "*/*" : type;
    }

    static Uri uri(String path, Context context) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(Uri.parse(path).getPath()));
    }
}
