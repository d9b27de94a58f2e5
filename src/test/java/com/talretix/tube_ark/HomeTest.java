/*
 * Checks through Robolectric that each home button opens its screen, and that text shared to
 * MainActivity with ACTION_SEND starts the screen for the link inside it, passing on only the
 * link. The shared-link test then follows three of those screens until their lookup dialog shows
 * the expected rows. It also checks that text with no link starts nothing, and that a reused
 * screen looks up a second shared link. Both tests rely on Flow to start, tap and wait, and on
 * share to build a MainActivity from a send intent.
 */
package com.talretix.tube_ark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The home screen opens every screen, and a shared link opens its site's screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Test
    public void homeOpensEachScreen() {
        // The buttons and screens arrays are parallel: the button at index x must open the class
        // at the same index, so both change together and keep the same length.
        int[] buttons = {R.id.home_instagram, R.id.home_stories, R.id.home_twitter, R.id.home_tumblr, R.id.home_vine,
                R.id.home_dailymotion, R.id.home_pinterest, R.id.home_keek, R.id.home_status, R.id.home_downloads,
                R.id.home_queue};
        Class<?>[] screens = {tube_video_downloader_instaapi.class, tube_video_downloader_getaway.class,
                tube_video_downloader_tweetapi.class, tube_video_downloader_tumblr.class, vine.class,
                tube_video_downloader_dailymotion.class, pinterest.class, keek.class,
                tube_video_downloader_whatsappapi.class, recyclerview.class, tube_video_downloader_queue.class};
        // One home activity serves every tap; each tap yields the activity it started, and only
        // that activity's class is compared.
        MainActivity home = Flow.home();
        for (int x = 0; x < buttons.length; x++) {
            assertEquals(screens[x], Flow.tap(home, buttons[x]).getClass());
        }
    }

    @Test
    public void sharedLinkOpensItsSiteAndStartsLookup() {
        Flow.home();
        // links and screens are parallel as well, and the row table below points back into links
        // by index: 3 is the vine link, 5 pinterest and 6 keek.
        String[] links = {"https://www.instagram.com/p/abc/", "https://twitter.com/u/status/1",
                "http://blog.tube_video_downloader_8.com/post/1", "https://vine.co/v/t1vine", "http://www.tube_video_downloader_3.com/video/x",
                "https://www.pinterest.com/pin/t1pin/", "https://www.keek.com/keek/t1k"};
        Class<?>[] screens = {tube_video_downloader_instaapi.class, tube_video_downloader_tweetapi.class,
                tube_video_downloader_tumblr.class, vine.class, tube_video_downloader_dailymotion.class, pinterest.class, keek.class};
        for (int x = 0; x < links.length; x++) {
            // apps share a link inside a sentence: the screen gets the link alone
            Intent started = shadowOf(share("Look at this " + links[x] + " on the app")).getNextStartedActivity();
            // The shadow records the intent without launching it, so only the component's class
            // name is compared.
            assertEquals(screens[x].getName(), started.getComponent().getClassName());
            assertEquals(links[x], started.getStringExtra("sharedurl"));
        }
        // the screen starts its lookup at once; the screens that take the id from the whole field get the rows
        String[][] rows = {{"3", "videolist", "https://vine.co/t1/loop.mp4"}, {"5", "imagelist", "https://www.pinterest.com/t1/pin.jpg"},
                {"6", "videolist", "https://keekugc.cachefly.net/keek/video/t1k.mp4"}};
        for (String[] row : rows) {
            // Flow.next starts the activity the share asked for, so the screen reads sharedurl and
            // looks the link up with no tap.
            FragmentActivity screen = Flow.next(share("See " + links[Integer.parseInt(row[0])] + " now"));
            // contains rather than an exact list, since only one expected entry per site is
            // checked here.
            assertTrue(Flow.dialog(screen).getArguments().getStringArrayList(row[1]).contains(row[2]));
        }
        // Text with no link must start no activity at all.
        assertNull(shadowOf(share("no link here")).getNextStartedActivity());

        // a second link shared while the twitter screen is reused gets its own lookup
        ActivityController<tube_video_downloader_tweetapi> twitter = Robolectric.buildActivity(
                tube_video_downloader_tweetapi.class, shadowOf(share("https://twitter.com/t2dl/status/20500001")).getNextStartedActivity()).setup();
        // The first share's dialog, for status 20500001, is dismissed and the main looper drained,
        // so the dialog read below is the one from the second lookup.
        Flow.dialog(twitter.get()).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // pause, newIntent and resume is how Android hands a new intent to a running activity; the
        // screen must look up the new link instead of keeping its first result.
        twitter.pause().newIntent(shadowOf(share("https://twitter.com/t2dl/status/20500005")).getNextStartedActivity()).resume();
        // This description belongs to status 20500005, which shows the dialog came from the second
        // lookup.
        assertEquals("A looping gif", Flow.dialog(twitter.get()).getArguments().getString("desc"));
    }

    /**
     * Builds and sets up a MainActivity from a text/plain ACTION_SEND, the form apps use to share;
     * callers read what it started through its shadow or Flow.next.
     */
    static MainActivity share(String text) {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        return Robolectric.buildActivity(MainActivity.class, share).setup().get();
    }
}
