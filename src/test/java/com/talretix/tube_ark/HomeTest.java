package com.talretix.tube_ark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** JOBS 1 and 2: the home screen opens every screen, and a shared link opens its site's screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Test
    public void homeOpensEachScreen() {
        int[] buttons = {R.id.home_instagram, R.id.home_stories, R.id.home_twitter, R.id.home_tumblr, R.id.home_vine,
                R.id.home_dailymotion, R.id.home_pinterest, R.id.home_keek, R.id.home_status, R.id.home_downloads,
                R.id.home_queue};
        Class<?>[] screens = {tube_video_downloader_instaapi.class, tube_video_downloader_getaway.class,
                tube_video_downloader_tweetapi.class, tube_video_downloader_tumblr.class, vine.class,
                tube_video_downloader_dailymotion.class, pinterest.class, keek.class,
                tube_video_downloader_whatsappapi.class, recyclerview.class, tube_video_downloader_queue.class};
        MainActivity home = Flow.home();
        for (int x = 0; x < buttons.length; x++) {
            assertEquals(screens[x], Flow.tap(home, buttons[x]).getClass());
        }
    }

    @Test
    public void sharedLinkOpensItsSiteAndStartsLookup() {
        Flow.home();
        String[] links = {"https://www.instagram.com/p/abc/", "look https://twitter.com/u/status/1",
                "http://blog.tube_video_downloader_8.com/post/1", "https://vine.co/v/x", "http://www.tube_video_downloader_3.com/video/x",
                "https://www.pinterest.com/pin/1/", "https://www.keek.com/keek/x"};
        Class<?>[] screens = {tube_video_downloader_instaapi.class, tube_video_downloader_tweetapi.class,
                tube_video_downloader_tumblr.class, vine.class, tube_video_downloader_dailymotion.class, pinterest.class, keek.class};
        for (int x = 0; x < links.length; x++) {
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, links[x]);
            MainActivity home = Robolectric.buildActivity(MainActivity.class, share).setup().get();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[x].getName(), started.getComponent().getClassName());
            assertEquals(links[x], started.getStringExtra("sharedurl"));
        }
        // the screen starts its lookup at once
        Intent post = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "see https://www.instagram.com/p/t1post/");
        tube_video_downloader_instaapi screen = Flow.next(Robolectric.buildActivity(MainActivity.class, post).setup().get());
        assertEquals("https://www.instagram.com/t1/post.mp4", Flow.dialog(screen).getArguments().getStringArrayList("videolist").get(0));
        Intent other = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "no link here");
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class, other).setup().get()).getNextStartedActivity());
    }
}
