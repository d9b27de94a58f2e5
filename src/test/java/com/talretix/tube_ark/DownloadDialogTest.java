/*
 * Exercises the download dialog end to end against the local site server. The twitter screen looks
 * up a status, Flow.dialog waits for the fragment tagged fragment_info, and the tests click its
 * rows by view id. The static dlg is reassigned for each new dialog, so view, text and click
 * always act on the latest one. Ordinary rows are checked for viewing, watching, copying text and
 * queuing downloads. m3u8 rows are checked for joining segments, opening, sharing, deleting,
 * stopping partway and failing when a segment is missing.
 */
package com.talretix.tube_ark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The download dialog, reached through the twitter screen's lookup. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {
    /**
     * Shared by the helpers below. Each test sets it before clicking anything, so clicks never
     * reach a dialog from an earlier lookup.
     */
    static tube_video_downloader_newDownloadDialog dlg;

    static View view(int id) {
        return dlg.getView().findViewById(id);
    }

    static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    static void click(int id) {
        view(id).performClick();
    }

    /** The request of the newest id in MainActivity.downloadid. */
    static DownloadManager.Request queued(Context context) {
        // Takes the id added last, so it must be called right after the click that queued the
        // download. The shadow DownloadManager returns that request with its URI and destination.
        long id = MainActivity.downloadid.get(MainActivity.downloadid.size() - 1);
        return shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
    }

    static void closed(tube_video_downloader_tweetapi screen) {
        // Polls until the fragment is gone, whether the dialog dismissed itself or was cancelled.
        Flow.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("fragment_info") == null);
    }

    @Test
    public void downloadViewWatchCopyAndM3u8Rows() throws Exception {
        MainActivity home = Flow.home();
        // Queued downloads are expected directly under this folder, named from the row's edit box
        // plus an extension.
        String folder = Environment.getExternalStorageDirectory() + "/Tube Ark/";
        tube_video_downloader_tweetapi screen = TwitterTest.show(home, "https://twitter.com/t2dl/status/20500001");
        dlg = Flow.dialog(screen);

        click(R.id.view1);
        tube_video_downloader_imageview viewer = Flow.next(screen);
        assertEquals("https://pbs.twimg.com/media/t2dl.jpg", viewer.getIntent().getStringExtra("src"));
        ImageView shown = viewer.findViewById(R.id.imageToload);
        // Picasso delivers after a delay: let the clock run
        Flow.waitFor(() -> {
            // Each pass moves the paused main-looper clock forward 250 ms; a plain idle() would
            // run only tasks that are already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return shown.getDrawable() != null;
        });
        assertEquals(4, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

        click(R.id.watch1);
        Intent watch = shadowOf(screen).getNextStartedActivity();
        assertEquals(tube_video_downloader_videoPlayer.class.getName(), watch.getComponent().getClassName());
        assertEquals("https://video.twimg.com/ext_tw_video/20500001/pu/vid/640x360/t2dl.mp4", watch.getStringExtra("vid"));
        // the player reports that the video can't play: the buffering dialog closes and the screen ends
        tube_video_downloader_videoPlayer player = Robolectric.buildActivity(tube_video_downloader_videoPlayer.class, watch).setup().get();
        // onError is called directly with an unknown error code; no MediaPlayer exists in the
        // test, so null is passed.
        shadowOf((VideoView) player.findViewById(R.id.videoView)).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(player.progressDialog.isShowing());
        assertTrue(player.isFinishing());

        click(R.id.copytext);
        ClipboardManager clip = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Sunset over the bay", clip.getPrimaryClip().getItemAt(0).getText());

        // The default name is read before clicking, because the destination is built from whatever
        // the box holds at the time of the click, as the renamed video row below shows.
        String name = text(R.id.editimage1);
        click(R.id.image1);
        DownloadManager.Request image = queued(screen);
        assertEquals("https://pbs.twimg.com/media/t2dl.jpg", shadowOf(image).getUri().toString());
        assertEquals(folder + name + ".jpg", shadowOf(image).getDestination().getPath());

        ((TextView) view(R.id.editvideo1)).setText("my clip");
        click(R.id.video1);
        assertEquals(folder + "my clip.mp4", shadowOf(queued(screen)).getDestination().getPath());
        closed(screen); // all rows started: it closes itself

        // with m3u8 rows it stays open; an m3u8 row: download (segments joined), open, share, delete
        tube_video_downloader_tweetapi stream = TwitterTest.show(home, "https://twitter.com/t2dl/status/20500002");
        dlg = Flow.dialog(stream);
        click(R.id.image1);
        // Once the image row is started, its container is hidden.
        assertEquals(View.GONE, view(R.id.linearimage1).getVisibility());
        click(R.id.m3u81);
        // Waits for the finished group to appear, then checks the toast and the 100% label that
        // come with it.
        Flow.waitFor(() -> view(R.id.finalleanerm3u81).getVisibility() == View.VISIBLE);
        assertEquals("Downloaded Successful.", Flow.toast());
        assertEquals("Downloading ... 100%", text(R.id.txtprogress1));
        File joined = new File(dlg.pathm3u81);
        // The two segments are joined in playlist order into the single file at pathm3u81.
        assertEquals("SEGMENT-0|SEGMENT-1", new String(Files.readAllBytes(joined.toPath())));

        click(R.id.openm3u81);
        Intent open = shadowOf(stream).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Files are opened through the app's FileProvider content URI; the space in the folder
        // name is percent-encoded.
        assertEquals("content://com.talretix.tube_ark.provider/external_files/Tube%20Ark/" + joined.getName(), open.getData().toString());
        click(R.id.sharem3u81);
        Intent share = shadowOf(stream).getNextStartedActivity();
        // The started intent wraps the send intent under EXTRA_INTENT, as a chooser does; its
        // stream must be the same content URI that open used.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(open.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
        click(R.id.deletem3u81);
        assertFalse(joined.exists());
        assertEquals(View.GONE, view(R.id.linearm3u81).getVisibility());
        assertEquals("File has been deleted!", Flow.toast());

        // stop while a segment is on its way (the stand-in sends seg1 slowly): cancelled, row hidden, no file
        click(R.id.m3u82);
        // Kept in a local so that this same task can be polled after the stop click.
        AsyncTask<?, ?, ?> running = dlg.asyncm3u82;
        // The label reaches 100% while the slow segment is still arriving, so the stop lands in
        // the middle of the transfer.
        Flow.waitFor(() -> text(R.id.txtprogress2).equals("Downloading ... 100%"));
        click(R.id.m3u8stop2);
        Flow.waitFor(() -> running.getStatus() == AsyncTask.Status.FINISHED);
        // The task reports cancelled, and the row is hidden with no output file left behind.
        assertTrue(running.isCancelled());
        assertEquals(View.GONE, view(R.id.linearm3u82).getVisibility());
        assertFalse(new File(dlg.pathm3u82).exists());

        // Unlike the first dialog, this one stayed open after its rows ran, until cancel closes
        // it.
        assertTrue(dlg.isAdded());
        click(R.id.cancel);
        closed(stream);
    }

    @Test
    public void m3u8RowsReadTheirOwnHostAndAFailedSegmentFails() throws Exception {
        tube_video_downloader_tweetapi screen = TwitterTest.show(Flow.home(), "https://twitter.com/t2dl/status/20500026");
        dlg = Flow.dialog(screen);
        // the second row's playlist is on another host than the first row's: its segments come from its own host
        assertEquals("https://pbs.twimg.com/t2dl/20500026/c.m3u8", dlg.m3u8.get(1));
        click(R.id.m3u82);
        Flow.waitFor(() -> dlg.asyncm3u82.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("Downloaded Successful.", Flow.toast());
        // The contents show that the segments came from the second playlist's own host.
        assertEquals("OTHER-0|OTHER-1", new String(Files.readAllBytes(new File(dlg.pathm3u82).toPath())));
        // the first row's second segment is missing: the download fails, it is not shown as finished
        click(R.id.m3u81);
        Flow.waitFor(() -> dlg.asyncm3u81.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("failed download.", Flow.toast());
        // After a failure the finished group stays hidden.
        assertEquals(View.GONE, view(R.id.finalleanerm3u81).getVisibility());
    }
}
