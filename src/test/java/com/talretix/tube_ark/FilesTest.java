/*
 * Drives the downloaded-files screen over a real folder of four files with set modification times.
 * Rows are read from the RecyclerView's attached children after the main looper idles, and actions
 * are tapped on the row found by its title. The rename dialog is found by its fragment tag, and
 * the directory picker's result is fed back through the activity shadow. A media provider
 * registered for the test records the paths passed to delete. That lets the test check which files
 * rename, move and delete dropped from the media store.
 */
package com.talretix.tube_ark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.macao.directorypicker.directoryPicker;
import com.macao.directorypicker.directoryPickerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The downloaded files screen lists, searches, opens, shares, renames, moves and deletes, and changes folder. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    /** The media store as a device has it: deleting by path removes what matches (Robolectric's own refuses any). */
    public static class MediaFiles extends ContentProvider {
        /**
         * Collects the where-arguments of every delete call in call order; returning 0 is enough,
         * since only the arguments are checked.
         */
        final List<String> dropped = new ArrayList<>();

        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }

        public int delete(Uri uri, String where, String[] args) {
            dropped.addAll(Arrays.asList(args));
            return 0;
        }
    }

    static List<String> titles(RecyclerView list) {
        // Idling first lets pending adapter updates be laid out before the children are counted.
        // Only attached rows are seen, which covers the few files used here.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> titles = new ArrayList<>();
        for (int x = 0; x < list.getChildCount(); x++) {
            titles.add(((TextView) list.getChildAt(x).findViewById(R.id.row_title)).getText().toString());
        }
        return titles;
    }

    static void tapRow(RecyclerView list, String title, int button) {
        // An absent title gives -1, getChildAt returns null for it, and the click then throws.
        int x = titles(list).indexOf(title);
        list.getChildAt(x).findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void rename(recyclerview screen, RecyclerView list, String title, String name) {
        tapRow(list, title, R.id.row_rename);
        // The rename dialog is a DialogFragment tagged fragment_rename. Its AlertDialog is used to
        // type the new name and press the positive button.
        AlertDialog rename = (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("fragment_rename")).getDialog();
        ((TextView) rename.findViewById(R.id.rename_text)).setText(name);
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The directory picker was started for a result: answers it with folder. */
    static void pick(Activity screen, File folder) {
        // Must be the next intent started for a result, so each pick has to follow exactly one
        // action that opened the picker.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(directoryPicker.class.getName(), started.intent.getComponent().getClassName());
        // Answering with the request's own intent lets the screen receive its request code; the
        // chosen path goes in the picker's result extra.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS, folder.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void filesScreenManagesTheDownloadFolder() throws Exception {
        MainActivity home = Flow.home();
        MediaFiles media = new MediaFiles();
        // Registering under the media authority sends the app's media store deletes to this
        // recorder.
        ShadowContentResolver.registerProviderInternal("media", media);
        File folder = new File(Environment.getExternalStorageDirectory(), home.getString(R.string.FolderName));
        File other = new File(Environment.getExternalStorageDirectory(), "other");
        // mkdirs returns false for a folder that already exists, so this also checks that the test
        // starts with fresh storage.
        assertTrue(folder.mkdirs() && other.mkdirs());
        String[] oldestFirst = {"old.mp4", "pic.jpg", "song.mp3", "notes.xyz"};
        for (int x = 0; x < oldestFirst.length; x++) {
            File file = new File(folder, oldestFirst[x]);
            // Times of 1,000,000 ms, 2,000,000 ms and so on follow array order, which makes
            // notes.xyz the newest file and old.mp4 the oldest.
            assertTrue(file.createNewFile() && file.setLastModified((x + 1) * 1000000L));
        }

        recyclerview screen = Flow.tap(home, R.id.home_downloads);
        RecyclerView list = screen.findViewById(R.id.recycler);
        assertEquals(folder.getPath(), ((TextView) screen.findViewById(R.id.dir)).getText().toString());
        // Listed newest first. notes.xyz is absent even though it is the newest file.
        assertEquals(Arrays.asList("song.mp3", "pic.jpg", "old.mp4"), titles(list));

        // The search ignores case, so "PIC" finds pic.jpg; the empty query that follows brings
        // back the full list.
        screen.onQueryTextChange("PIC");
        assertEquals(Arrays.asList("pic.jpg"), titles(list));
        screen.onQueryTextChange("");

        tapRow(list, "pic.jpg", R.id.row_open);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The content URI path is external_files plus the folder and file name, and the MIME type
        // follows the extension.
        assertEquals("/external_files/" + folder.getName() + "/pic.jpg", open.getData().getPath());
        assertEquals("image/jpeg", open.getType());

        tapRow(list, "pic.jpg", R.id.row_share);
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(open.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));

        rename(screen, list, "old.mp4", "clip.mp4");
        assertEquals("Renamed Successful.", Flow.toast());
        assertTrue(new File(folder, "clip.mp4").exists() && !new File(folder, "old.mp4").exists());
        // clip.mp4 stays last because renaming keeps the file's modification time.
        assertEquals(Arrays.asList("song.mp3", "pic.jpg", "clip.mp4"), titles(list));
        // a name already taken in the folder: refused, both files kept
        rename(screen, list, "song.mp3", "clip.mp4");
        assertEquals("Sorry we can't rename file. try Other file!", Flow.toast());
        assertEquals(Arrays.asList("song.mp3", "pic.jpg", "clip.mp4"), titles(list));
        assertTrue(new File(folder, "song.mp3").exists());

        // Move opens the directory picker; answering it with other moves the file there.
        tapRow(list, "pic.jpg", R.id.row_move);
        pick(screen, other);
        assertEquals("Moved Successful.", Flow.toast());
        assertTrue(new File(other, "pic.jpg").exists() && !new File(folder, "pic.jpg").exists());
        assertEquals(Arrays.asList("song.mp3", "clip.mp4"), titles(list));

        tapRow(list, "song.mp3", R.id.row_delete);
        assertEquals("Deleted Successful.", Flow.toast());
        assertFalse(new File(folder, "song.mp3").exists());
        assertEquals(Arrays.asList("clip.mp4"), titles(list));
        // The media store received the old path from each rename, move and delete, in that order.
        // The refused rename dropped nothing.
        assertEquals(Arrays.asList(folder + "/old.mp4", folder + "/pic.jpg", folder + "/song.mp3"), media.dropped);

        // Tapping the folder label opens the same picker, this time to switch which folder is
        // listed.
        screen.findViewById(R.id.dir).performClick();
        pick(screen, other);
        assertEquals(other.getPath(), ((TextView) screen.findViewById(R.id.dir)).getText().toString());
        // Only pic.jpg, moved here earlier, is found in other.
        assertEquals(Arrays.asList("pic.jpg"), titles(list));
        // The new folder is saved in shared preferences under the FolderPath key.
        assertEquals(other.getPath(), MainActivity.sharedPref.getString(screen.getString(R.string.FolderPath), ""));
    }
}
