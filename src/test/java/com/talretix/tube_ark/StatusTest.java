/*
 * Checks the status saver on files in WhatsApp/Media/.Statuses under external storage. They must
 * be listed newest first, and the save button must copy one into the folder named by
 * R.string.savestatusfolder. The view button shares through a chooser; tapping a card opens a
 * photo or video with ACTION_VIEW, and a gif in tube_video_downloader_gifanimate. file builds the
 * dated fixtures, tap scrolls to a row and clicks a view in it, and showsGif checks the viewer's
 * title and decoded image. The second test opens the gif viewer from a file URI sent with
 * ACTION_VIEW.
 */
package com.talretix.tube_ark;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The status saver lists, saves, shares and opens statuses; the GIF viewer shows a gif. */
@RunWith(RobolectricTestRunner.class)
public class StatusTest {
    /** A 1x1 GIF. */
    static final byte[] GIF = {71, 73, 70, 56, 57, 97, 1, 0, 1, 0, -128, 0, 0, -1, -1, -1, 0, 0, 0, 33, -7, 4, 1, 0, 0,
            0, 0, 44, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 68, 1, 0, 59};

    /** A GIF file in folder, last modified at the given second. */
    static File file(File folder, String name, long seconds) throws IOException {
        // mkdirs makes the folder on first use; its result is ignored when the folder already
        // exists.
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(GIF);
        }
        // Modification times are in milliseconds, so 3000 seconds becomes 3000000; the status list
        // orders files by this value.
        file.setLastModified(seconds * 1000);
        return file;
    }

    static void tap(RecyclerView list, int position, int button) {
        // Scrolls and idles so a holder exists for the position, then idles again after the click
        // so the work the click posted runs.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void showsGif(tube_video_downloader_gifanimate viewer, String title) {
        assertEquals(title, viewer.getSupportActionBar().getTitle());
        // A bitmap width of 1 shows that the file's GIF bytes were decoded.
        assertEquals(1, ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.gifView)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void statusSaverListsSavesSharesAndOpens() throws Exception {
        MainActivity home = Flow.home();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        // Modified at 1000, 2000 and 3000 seconds, so newest first gives b.mp4, c.gif, a.jpg,
        // whatever the names.
        File photo = file(statuses, "a.jpg", 1000);
        File gif = file(statuses, "c.gif", 2000);
        File video = file(statuses, "b.mp4", 3000);

        tube_video_downloader_whatsappapi screen = Flow.tap(home, R.id.home_status);
        RecyclerView list = screen.findViewById(R.id.main_recycler_view);
        shadowOf(Looper.getMainLooper()).idle();
        // mData is the adapter's file array, in modification order, newest first.
        assertArrayEquals(new File[]{video, gif, photo}, ((tube_video_downloader_whatsappAdapter) list.getAdapter()).mData);

        // Position 2 is the photo; saving copies it and leaves the original in place.
        tap(list, 2, R.id.save_btn);
        assertEquals("Saved Successful.", Flow.toast());
        File saved = new File(Environment.getExternalStorageDirectory(), home.getString(R.string.savestatusfolder) + "/a.jpg");
        assertTrue(saved.exists() && photo.exists());
        // a second tap on the row before the list the save reloads is laid out: the row has no position, nothing happens
        View saving = list.findViewHolderForAdapterPosition(0).itemView;
        saving.findViewById(R.id.save_btn).performClick();
        saving.findViewById(R.id.view_btn).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());

        tap(list, 0, R.id.view_btn);
        // The started activity is a chooser; the share itself travels in its EXTRA_INTENT.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The stream's path is /external_files/ followed by the file's path under external
        // storage.
        assertEquals("/external_files/WhatsApp/Media/.Statuses/b.mp4", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        // Tapping the photo's card opens it with ACTION_VIEW on the same kind of URI.
        tap(list, 2, R.id.cardview);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("/external_files/WhatsApp/Media/.Statuses/a.jpg", open.getData().getPath());

        tap(list, 1, R.id.cardview);
        // The gif row instead starts the app's viewer with the file path in the gif extra; peek
        // leaves the intent in place for Flow.next.
        assertEquals(gif.getPath(), shadowOf(screen).peekNextStartedActivity().getStringExtra("gif"));
        // The title is the file name without .gif.
        showsGif(Flow.next(screen), "c");

        // a reused row keeps only its own kind's badge: a row that showed the gif, then the video, then the photo
        tube_video_downloader_whatsappAdapter adapter = (tube_video_downloader_whatsappAdapter) list.getAdapter();
        // One holder is bound to the gif, then the video, then the photo: after the video, only
        // the video badge shows; after the photo, the video badge is gone.
        tube_video_downloader_whatsappAdapter.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 1);
        adapter.bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.imagePlayer.getVisibility());
        assertEquals(View.GONE, row.imagePlayerGif.getVisibility());
        adapter.bindViewHolder(row, 2);
        assertEquals(View.GONE, row.imagePlayer.getVisibility());
    }

    @Test
    public void gifViewerShowsAViewedImage() throws IOException {
        File gif = file(Environment.getExternalStorageDirectory(), "party.gif", 1000);
        // Opened from outside with a file URI and the image/gif type; the title again drops .gif.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(gif), "image/gif");
        showsGif(Robolectric.buildActivity(tube_video_downloader_gifanimate.class, view).setup().get(), "party");
    }
}
