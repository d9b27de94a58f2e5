/*
 * Walks the stories flow from the stories button to a login page, through signing in to userlist,
 * and on to userData's grid of one user's stories. Pictures and videos open viewers that each have
 * a download button. Downloads are checked through MainActivity.downloadid and the requests in the
 * download manager shadow. Also checked: a wrong password is refused, a user whose stories fail to
 * load gives a toast, and settings returns through the intro to the list exactly once. An expired
 * session signs in again, and logging out clears the stored session and name.
 * userlist.mRecyclerView and userData.mRecyclerView are static, so each test reads the list of the
 * screen opened last.
 */
package com.talretix.tube_ark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.Set;

/** Stories: sign in, the users with stories, a user's stories, view and download them, log out, settings. */
@RunWith(RobolectricTestRunner.class)
public class StoriesTest {
    /**
     * The first user's grid shows PIC at position 0 and VID at position 1, and the cell lookups
     * below depend on that order.
     */
    static final String PIC = "https://www.instagram.com/t4/1.jpg", VID = "https://www.instagram.com/t4/2.mp4";

    /**
     * Taps the stories button on a fresh home screen and returns the activity that screen starts
     * next, expected to be the login page.
     */
    static tube_video_downloader_LoginPage loginPage() {
        return Flow.next(Flow.tap(Flow.home(), R.id.home_stories));
    }

    /**
     * Signs in as tester with the given password and returns the user list once its adapter is
     * set.
     */
    static userlist signIn(tube_video_downloader_LoginPage login, String password) {
        Flow.type(login, R.id.loginusername, "tester");
        Flow.type(login, R.id.loginpassword, password);
        login.findViewById(R.id.loginbutton).performClick();
        // Sign-in does not finish at once, so the test waits until the login page closes.
        Flow.waitFor(login::isFinishing);
        userlist users = Flow.next(login);
        // The static list gets its adapter only after the users have loaded.
        Flow.waitFor(() -> userlist.mRecyclerView.getAdapter() != null);
        return users;
    }

    /**
     * Measures and lays out the list at 480 x 800 so holders exist; without a layout,
     * findViewHolderForAdapterPosition finds none.
     */
    static View cell(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Checks the url and file extension of the download queued fromEnd-th last; returns its name less the extension. */
    static String queued(Activity screen, int fromEnd, String url, String ext) {
        // fromEnd 1 is the id added last, 4 the fourth from last.
        long id = MainActivity.downloadid.get(MainActivity.downloadid.size() - fromEnd);
        ShadowDownloadManager dm = shadowOf((DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(url, shadowOf(dm.getRequest(id)).getUri().toString());
        String path = shadowOf(dm.getRequest(id)).getDestination().getPath();
        assertTrue(path.endsWith(ext));
        // For a path ending in .jpg, the result is everything before .jpg, which lets names be
        // compared.
        return path.substring(0, path.length() - ext.length());
    }

    @Test
    public void signInRefusesWrongPasswordThenListsUsers() {
        tube_video_downloader_LoginPage login = loginPage();
        Flow.type(login, R.id.loginusername, "tester");
        Flow.type(login, R.id.loginpassword, "wrong");
        login.findViewById(R.id.loginbutton).performClick();
        // The refusal shows this toast and starts no activity.
        Flow.waitFor(() -> "Login failed. please check your user name and password!".equals(Flow.toast()));
        assertNull(shadowOf(login).getNextStartedActivity());

        userlist users = signIn(login, "secret");
        // The title is @ followed by the signed-in name.
        assertEquals("@tester", users.getSupportActionBar().getTitle());
        assertEquals("alice", ((TextView) cell(userlist.mRecyclerView, 0).findViewById(R.id.userlistaname)).getText());
        assertEquals("bob", ((TextView) cell(userlist.mRecyclerView, 1).findViewById(R.id.userlistaname)).getText());
        // The second user's stories fail to load, which gives the retry toast.
        cell(userlist.mRecyclerView, 1).performClick();
        Flow.waitFor(() -> "Could not load the stories. please try again!".equals(Flow.toast()));
    }

    @Test
    public void storiesViewAndDownload() {
        userlist users = signIn(loginPage(), "secret");
        cell(userlist.mRecyclerView, 0).performClick();
        // The grid starts only after the stories load, so the test waits for it before taking it.
        Flow.waitFor(() -> shadowOf(users).peekNextStartedActivity() != null);
        userData grid = Flow.next(users);
        assertEquals("@alice", grid.getSupportActionBar().getTitle());
        View pic = cell(userData.mRecyclerView, 0), vid = cell(userData.mRecyclerView, 1);
        // Only the video cell shows the player badge.
        assertEquals(View.GONE, pic.findViewById(R.id.iconplayer).getVisibility());
        assertEquals(View.VISIBLE, vid.findViewById(R.id.iconplayer).getVisibility());

        pic.findViewById(R.id.framelayout).performClick();
        tube_video_downloader_dimageview image = Flow.next(grid);
        assertEquals(PIC, image.getIntent().getStringExtra("src"));
        image.findViewById(R.id.downloader).performClick();
        // The picture viewer's download queues the same url to a .jpg file.
        queued(image, 1, PIC, ".jpg");

        vid.findViewById(R.id.framelayout).performClick();
        tube_video_downloader_dplayer player = Flow.next(grid);
        assertEquals(VID, player.getIntent().getStringExtra("vid"));
        player.findViewById(R.id.downloader).performClick();
        queued(player, 1, VID, ".mp4");

        // The grid's download button on a cell queues that cell's story.
        pic.findViewById(R.id.download).performClick();
        queued(grid, 1, PIC, ".jpg");
        int before = MainActivity.downloadid.size();
        grid.findViewById(R.id.downloadall).performClick();
        grid.findViewById(R.id.downloadall).performClick();
        // Two presses of download all queue both stories each time: four new ids.
        assertEquals(before + 4, MainActivity.downloadid.size());
        // each download gets a name of its own
        assertEquals(4, Set.of(queued(grid, 4, PIC, ".jpg"), queued(grid, 3, VID, ".mp4"), queued(grid, 2, PIC, ".jpg"),
                queued(grid, 1, VID, ".mp4")).size());

        // a reused cell: the video's cell bound to the picture loses the video badge
        RecyclerView.ViewHolder reused = userData.mRecyclerView.findViewHolderForAdapterPosition(1);
        ((userDataa) userData.mRecyclerView.getAdapter()).bindViewHolder((userDataa.ViewHolder) reused, 0);
        // Rebinding the video's holder to the picture must hide the player badge.
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.iconplayer).getVisibility());
    }

    @Test
    public void settingsOpensIntroThenLogOut() {
        userlist users = signIn(loginPage(), "secret");
        // After sign-in, the password must not be stored in shared preferences.
        assertEquals("", MainActivity.sharedPref.getString("passwd", ""));
        shadowOf(users).clickMenuItem(R.id.opensetting);
        // Settings opens a screen whose introstart button leads to the getaway screen, which
        // finishes and opens the list.
        tube_video_downloader_getaway getaway = Flow.tap(Flow.next(users), R.id.introstart);
        Flow.waitFor(getaway::isFinishing);
        userlist again = Flow.next(getaway);
        // one session check: the list opens once
        long end = System.currentTimeMillis() + 1000;
        Flow.waitFor(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(getaway).getNextStartedActivity());

        // an expired session: the retry signs in again with the password kept in memory
        MainActivity.sharedPref.edit().putString("sessionID", "expired").apply();
        tube_video_downloader_getaway expired = Flow.tap(Flow.home(), R.id.home_stories);
        Flow.waitFor(expired::isFinishing);
        assertEquals(userlist.class, Flow.next(expired).getClass());

        // Logout returns to the login page.
        shadowOf(again).clickMenuItem(R.id.logout);
        assertEquals(tube_video_downloader_LoginPage.class, Flow.next(again).getClass());
        // The fallback x would appear if either key were missing, so an empty result means
        // sessionID and uname are both stored as empty strings.
        assertEquals("", MainActivity.sharedPref.getString("sessionID", "x") + MainActivity.sharedPref.getString("uname", "x"));
    }
}
