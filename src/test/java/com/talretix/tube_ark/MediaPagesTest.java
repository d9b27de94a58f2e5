/*
 * Drives the screens for tube_video_downloader_8.com pages, tube_video_downloader_3.com pages,
 * Pinterest pins and Keek links through their link field and show button. Each test then checks
 * the rows and description that the result dialog receives. lookUp taps a home button, enters the
 * link with the shared enter helper, and returns the dialog's argument bundle, which rows compares
 * without regard to order. Each test sets home first, because lookUp reads that field.
 */
package com.talretix.tube_ark;

import static com.talretix.tube_ark.PostScreensTest.enter;
import static com.talretix.tube_ark.PostScreensTest.rows;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tumblr and linked pages, Dailymotion, Pinterest and Keek. */
@RunWith(RobolectricTestRunner.class)
public class MediaPagesTest {
    /**
     * Set at the start of each test; lookUp taps on it, so it must be assigned before the first
     * lookUp.
     */
    MainActivity home;

    /**
     * Passes 0 as the paste id and a real button as go, so enter types the link and clicks the
     * button instead of using the clipboard or the keyboard.
     */
    Bundle lookUp(int button, int field, int show, String link) {
        FragmentActivity screen = Flow.tap(home, button);
        enter(screen, field, show, 0, link);
        // The bundle holds the videolist and imagelist rows and the desc text.
        return Flow.dialog(screen).getArguments();
    }

    @Test
    public void tumblrPageOwnLinksOrEmbeddedVimeo() {
        home = Flow.home();
        // A page with its own video: that video plus both images, the og image and the media-host
        // one, are each listed.
        Bundle args = lookUp(R.id.home_tumblr, R.id.editText, R.id.go, "http://www.tube_video_downloader_8.com/t1/own");
        rows(args, "videolist", "http://www.tube_video_downloader_8.com/t1/own.mp4");
        rows(args, "imagelist", "http://www.tube_video_downloader_8.com/t1/og.jpg",
                "http://66.media.tube_video_downloader_8.com/t1/tube_video_downloader_8_t1_500.jpg");
        assertEquals("t1 tumblr post", args.getString("desc"));

        // An embed page: the embed's qualities become the video rows, while the page's image and
        // the embed's image are both listed.
        args = lookUp(R.id.home_tumblr, R.id.editText, R.id.go, "http://www.tube_video_downloader_8.com/t1/embed");
        rows(args, "videolist", "https://player.vimeo.com/t1/360.mp4", "https://player.vimeo.com/t1/720.mp4");
        rows(args, "imagelist", "http://www.tube_video_downloader_8.com/t1/embed.jpg", "https://player.vimeo.com/t1/clip.jpg");
        assertEquals("t1 vimeo clip", args.getString("desc"));

        // Video-typed pages: an off-host og:image goes on to the embed, and a media-host one
        // without a video page link shows what the page has.
        args = lookUp(R.id.home_tumblr, R.id.editText, R.id.go, "http://www.tube_video_downloader_8.com/t1/videoembed");
        rows(args, "videolist", "https://player.vimeo.com/t1/360.mp4", "https://player.vimeo.com/t1/720.mp4");
        args = lookUp(R.id.home_tumblr, R.id.editText, R.id.go, "http://www.tube_video_downloader_8.com/t1/videoimage");
        // Only the image row is checked for this page.
        rows(args, "imagelist", "http://66.media.tube_video_downloader_8.com/t1/still.jpg");
        // A YouTube thumbnail gives the thumbnail row and the YouTube notice.
        args = lookUp(R.id.home_tumblr, R.id.editText, R.id.go, "http://www.tube_video_downloader_8.com/t1/youtube");
        rows(args, "imagelist", "https://i.ytimg.com/vi/t1/hqdefault.jpg");
        // The notice is compared word for word, so any change to its text must be made here too.
        assertEquals("Sorry. you can't download video from youtube due to private policy of google play development agrements", args.getString("desc"));
        // Without og:image there is nothing to show.
        FragmentActivity screen = Flow.tap(home, R.id.home_tumblr);
        enter(screen, R.id.editText, R.id.go, 0, "http://www.tube_video_downloader_8.com/t1/videobare");
        // String.valueOf keeps the check from failing on a null toast before any toast has shown.
        Flow.waitFor(() -> String.valueOf(Flow.toast()).startsWith("There is No result"));
    }

    @Test
    public void dailymotionQualitiesElseAnyMp4() {
        home = Flow.home();
        Bundle args = lookUp(R.id.home_dailymotion, R.id.editText, R.id.button4, "http://www.tube_video_downloader_3.com/t1/qualities");
        // A page listing qualities gives one video row per quality.
        rows(args, "videolist", "http://www.tube_video_downloader_3.com/t1/380.mp4", "http://www.tube_video_downloader_3.com/t1/720.mp4");
        rows(args, "imagelist", "http://www.tube_video_downloader_3.com/t1/thumb.jpg");
        assertEquals("t1 dailymotion clip", args.getString("desc"));

        args = lookUp(R.id.home_dailymotion, R.id.editText, R.id.button4, "http://www.tube_video_downloader_3.com/t1/plain");
        // Without qualities, the page's single mp4 link is used as it stands, query string
        // included.
        rows(args, "videolist", "http://www.tube_video_downloader_3.com/t1/any.mp4?x=1");
    }

    @Test
    public void pinterestPinImagesAndGifs() {
        home = Flow.home();
        Bundle args = lookUp(R.id.home_pinterest, R.id.textField, R.id.btnshow, "https://www.pinterest.com/pin/t1pin/");
        // The pin's still image and both gifs all go to imagelist; no video row is checked.
        rows(args, "imagelist", "https://www.pinterest.com/t1/pin.jpg", "https://www.pinterest.com/t1/anim.gif",
                "https://www.pinterest.com/t1/data.gif");
        assertEquals("t1 pin", args.getString("desc"));
    }

    @Test
    public void keekLinksBuiltFromTheLink() {
        home = Flow.home();
        // The ?s=1 query is dropped: both rows are built from the id t1k alone, as
        // keek/video/t1k.mp4 and keek/thumbnail/t1k.
        Bundle args = lookUp(R.id.home_keek, R.id.text_link, R.id.button_main_show, "https://www.keek.com/keek/t1k?s=1");
        rows(args, "videolist", "https://keekugc.cachefly.net/keek/video/t1k.mp4");
        rows(args, "imagelist", "https://keekugc.cachefly.net/keek/thumbnail/t1k");
    }
}
