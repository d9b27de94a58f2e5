package com.talretix.tube_ark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** A tweet's media through the Twitter API class, else through the tweet page chain. */
@RunWith(RobolectricTestRunner.class)
public class TwitterTest {
    static final String V = "https://video.twimg.com/t2dl/";

    /** Opens the twitter screen from home, types the link and taps show (after the 2 s tap guard). */
    static tube_video_downloader_tweetapi show(MainActivity home, String link) {
        return show((tube_video_downloader_tweetapi) Flow.tap(home, R.id.home_twitter), link);
    }

    static tube_video_downloader_tweetapi show(tube_video_downloader_tweetapi screen, String link) {
        Flow.type(screen, R.id.textField, link);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        screen.findViewById(R.id.btnshow).performClick();
        return screen;
    }

    static Bundle lookup(MainActivity home, String link) {
        return Flow.dialog(show(home, link)).getArguments();
    }

    /** The dialog's rows: it drops duplicates through a set, which may reorder its argument lists. */
    static List<String> rows(Bundle args, String key) {
        List<String> list = args.getStringArrayList(key);
        Collections.sort(list);
        return list;
    }

    @Test
    public void tweetMediaReachTheDialogFromTheApiElseThroughThePageChain() {
        MainActivity home = Flow.home();
        Bundle api = lookup(home, "https://twitter.com/t2dl/status/20500001?s=20");
        assertEquals(List.of("https://video.twimg.com/ext_tw_video/20500001/pu/vid/640x360/t2dl.mp4"),
                api.getStringArrayList("videolist"));
        assertEquals(List.of("https://pbs.twimg.com/media/t2dl.jpg"), api.getStringArrayList("imagelist"));
        assertEquals(List.of(), api.getStringArrayList("m3u8list"));
        assertEquals("Sunset over the bay", api.getString("desc"));

        // photo only in the API: tweet page, video config (vmap_url), savedeo (no mp4), vmap, master
        // playlist whose /-rooted entries get the playlist's host
        tube_video_downloader_tweetapi screen = show(home, "https://twitter.com/t2dl/status/20500002");
        Bundle chain = Flow.dialog(screen).getArguments();
        assertEquals(List.of(V + "20500002/320x180/a.m3u8", V + "20500002/640x360/b.m3u8"),
                rows(chain, "m3u8list"));
        assertEquals(List.of(), chain.getStringArrayList("videolist"));
        assertEquals(List.of("https://pbs.twimg.com/ext_tw_video_thumb/20500002/pu/img/t2dl.jpg"),
                chain.getStringArrayList("imagelist"));
        assertEquals("Tweet 20500002, with a clip", chain.getString("desc"));

        // the same screen, non-mp4 video_url, no savedeo answer: only its own playlist, nothing of the vmap
        Flow.dialog(screen).dismiss();
        Bundle hls = Flow.dialog(show(screen, "https://twitter.com/t2dl/status/20500003")).getArguments();
        assertEquals(List.of(V + "hls/320x180/a.m3u8"), hls.getStringArrayList("m3u8list"));
    }

    @Test
    public void pageChainBranchesAndErrors() {
        MainActivity home = Flow.home();
        // non-mp4 video_url, savedeo lists mp4 links: those end the chain
        Bundle savedeo = lookup(home, "https://twitter.com/t2dl/status/20500004");
        assertEquals(List.of(V + "20500004/320x180.mp4", V + "20500004/640x360.mp4?tag=5"), rows(savedeo, "videolist"));
        assertEquals(List.of(), savedeo.getStringArrayList("m3u8list"));

        // a gif tweet (mobile link made a twitter.com link): its thumb gives the mp4 and the image
        Bundle gif = lookup(home, "see https://mobile.twitter.com/t2dl/status/20500005");
        assertEquals(List.of("https://pbs.twimg.com/tweet_video/T2dlGif.mp4"), gif.getStringArrayList("videolist"));
        assertEquals(List.of("https://pbs.twimg.com/tweet_video_thumb/T2dlGif.jpg"), gif.getStringArrayList("imagelist"));
        assertEquals("A looping gif", gif.getString("desc"));

        tube_video_downloader_tweetapi none = show(home, "twitter.com/t2dl/status/20500005");
        assertEquals("Please Check your URL if Correct ?.", Flow.toast());
        assertNull(none.getSupportFragmentManager().findFragmentByTag("fragment_info"));

        show(home, "https://twitter.com/t2dl/status/20500006");
        Flow.waitFor(() -> "There is No result to show. please try Other Link!".equals(Flow.toast()));

        // the playlist's server takes the request and never answers: the fetch times out, the chain ends
        Bundle held = lookup(home, "https://twitter.com/t2dl/status/20500007");
        assertEquals(List.of(), held.getStringArrayList("m3u8list"));
    }
}
