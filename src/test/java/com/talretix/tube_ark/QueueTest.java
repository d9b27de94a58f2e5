/*
 * Checks the download queue screen against downloads queued through a.Downloads.enqueue and
 * tracked by id in MainActivity.downloadid. The Downloads shadow makes DownloadManager queries
 * slower and lets getInt read the byte counts. Each test clears the shared id list, queues files,
 * and sets status and sizes through Robolectric's request shadows. It then opens the queue and
 * waits on its RecyclerView, because rows fill in over time. Removing a row, removing a download
 * from DownloadManager directly, and a download finishing must each drop both the row and its id.
 */
package com.talretix.tube_ark;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.util.Arrays;

/** The download queue shows each download's title, path, size and percent, and removes one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QueueTest.Downloads.class)
public class QueueTest {
    /**
     * Robolectric's rows give 0 for getInt of the byte counts (only getLong reads them); a real cursor gives both.
     * A real query also takes a while (it goes through the downloads provider): the queue's rows poll in a loop.
     */
    @Implements(DownloadManager.class)
    public static class Downloads extends ShadowDownloadManager {
        /**
         * Every query sleeps 20 ms, then wraps the shadow's cursor.
         */
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked because query cannot declare
                // InterruptedException.
                throw new IllegalStateException(e);
            }
            return new CursorWrapper(super.query(query)) {
                @Override
                public int getInt(int column) {
                    // The status column keeps its own getInt; any other column is read as a long
                    // and narrowed, so a total of 2 * 1048576 = 2097152 comes back as 2097152
                    // instead of 0.
                    return column == getColumnIndex(DownloadManager.COLUMN_STATUS) ? super.getInt(column) : (int) getLong(column);
                }
            };
        }
    }

    /**
     * Reads the text of view id inside one row as a String.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void queueShowsDownloadsAndRemovesOne() {
        MainActivity home = Flow.home();
        // downloadid is static and outlives a single test, so it is emptied before queuing.
        MainActivity.downloadid.clear();
        DownloadManager dm = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        File folder = Environment.getExternalStorageDirectory();
        long first = a.Downloads.enqueue(home, "https://example.com/a.mp4", folder + "/a_rather_long_video_name.mp4", false);
        long second = a.Downloads.enqueue(home, "https://example.com/b.jpg", folder + "/b.jpg", true);
        MainActivity.downloadid.addAll(Arrays.asList(first, second));
        for (long id : new long[]{first, second}) {
            // Both requests total 2097152 bytes; the first has 1048576 so far (50%), the second
            // 524288 (25%).
            shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_RUNNING);
            shadowOf(shadowOf(dm).getRequest(id)).setTotalSize(2 * 1048576);
            shadowOf(shadowOf(dm).getRequest(id)).setBytesSoFar(id == first ? 1048576 : 524288);
        }

        tube_video_downloader_queue queue = Flow.tap(home, R.id.home_queue);
        final RecyclerView list = queue.findViewById(R.id.queue_recycler_view);
        // Waits for both rows and for the second row's percent, because the rows are filled in
        // after they appear.
        Flow.waitFor(() -> list.getChildCount() == 2 && !text(list.getChildAt(1), R.id.progressNumber).isEmpty());
        View row = list.getChildAt(0);
        // The long name is shown shortened, while b.jpg below shows in full.
        assertEquals("a_rather_long_video", text(row, R.id.filename));
        // The storage line is the destination as a file: URI.
        assertEquals("file://" + folder + "/a_rather_long_video_name.mp4", text(row, R.id.downloadstorage));
        // 1048576 bytes shows as 1.00 MB and 2097152 as 2.00 MB, with two decimals.
        assertEquals("1.00 MB / 2.00 MB", text(row, R.id.downloadmb));
        assertEquals("50%", text(row, R.id.progressNumber));
        assertEquals(50, ((ProgressBar) row.findViewById(R.id.downloadprogress)).getProgress());
        assertEquals("b.jpg", text(list.getChildAt(1), R.id.filename));
        assertEquals("25%", text(list.getChildAt(1), R.id.progressNumber));

        // Removing the first row must drop its request from the download manager, its id from
        // downloadid, and its item from the adapter.
        row.findViewById(R.id.removerView).performClick();
        Flow.waitFor(() -> list.getChildCount() == 1);
        assertEquals(Arrays.asList(second), MainActivity.downloadid);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(1, list.getAdapter().getItemCount());
        // The remaining row is rebound to show b.jpg.
        Flow.waitFor(() -> "b.jpg".equals(text(list.getChildAt(0), R.id.filename)));
        // removed outside the app (say from the notification): its row goes too
        dm.remove(second);
        Flow.waitFor(() -> list.getChildCount() == 0);
        assertEquals(Arrays.asList(), MainActivity.downloadid);
    }

    @Test
    public void rowsFollowTheirOwnDownloads() throws Exception {
        MainActivity home = Flow.home();
        MainActivity.downloadid.clear();
        DownloadManager dm = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        long[] ids = new long[3];
        for (int x = 0; x < 3; x++) {
            ids[x] = a.Downloads.enqueue(home, "https://example.com/" + x + ".mp4", Environment.getExternalStorageDirectory() + "/" + x + ".mp4", false);
            MainActivity.downloadid.add(ids[x]);
            shadowOf(shadowOf(dm).getRequest(ids[x])).setStatus(DownloadManager.STATUS_RUNNING);
            // the last one's size is not known yet
            shadowOf(shadowOf(dm).getRequest(ids[x])).setTotalSize(x == 2 ? 0 : 2 * 1048576);
        }
        tube_video_downloader_queue queue = Flow.tap(home, R.id.home_queue);
        final RecyclerView list = queue.findViewById(R.id.queue_recycler_view);
        Flow.waitFor(() -> list.getChildCount() == 3 && "0%".equals(text(list.getChildAt(2), R.id.progressNumber)));

        // a row bound again to another download shows only that one
        queueAdapter adapter = (queueAdapter) list.getAdapter();
        // A spare holder outside the list is bound to position 0 and then to 1. The loop then
        // idles the main looper for about half a second, checking ten times that nothing from the
        // first binding overwrites the title.
        queueAdapter.ViewHolder reused = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(reused, 0);
        Flow.waitFor(() -> "0.mp4".equals(reused.title.getText().toString()));
        adapter.bindViewHolder(reused, 1);
        Flow.waitFor(() -> "1.mp4".equals(reused.title.getText().toString()));
        for (int x = 0; x < 10; x++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("1.mp4", reused.title.getText().toString());
        }

        // the first row is removed, and the second ends before the screen is drawn again: the third stays
        list.getChildAt(0).findViewById(R.id.removerView).performClick();
        shadowOf(shadowOf(dm).getRequest(ids[1])).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Thread.sleep(300);
        Flow.waitFor(() -> list.getChildCount() == 1);
        assertEquals(Arrays.asList(ids[2]), MainActivity.downloadid);
        Flow.waitFor(() -> "2.mp4".equals(text(list.getChildAt(0), R.id.filename)));

        // A finished download leaves the queue, and its id is dropped as well.
        shadowOf(shadowOf(dm).getRequest(ids[2])).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Flow.waitFor(() -> list.getChildCount() == 0);
        assertEquals(Arrays.asList(), MainActivity.downloadid);
    }
}
