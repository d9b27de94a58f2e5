package a;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Queues downloads with the system DownloadManager.
 */
public class Downloads {
    /** Queues url into the file at path and returns the download's id. */
    public static long enqueue(Context context, String url, String path, Boolean keep) {
        File file = new File(path);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(file.getName());
        request.setDestinationUri(Uri.fromFile(file));
        request.allowScanningByMediaScanner();
        // keep leaves the notification up after the download completes.
        request.setNotificationVisibility(keep ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                : DownloadManager.Request.VISIBILITY_VISIBLE);
        return ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
