/*
 * Checks the Instagram post and Vine screens end to end in three ways of entering a link. It also
 * checks that every link screen shows a "Please Check" toast for text with no link and a "There is
 * No result" toast for a page with nothing, closing its spinner each time. enter and rows are
 * shared helpers that MediaPagesTest also imports. enter chooses how the link goes in by comparing
 * go with paste and KEY.
 */
package com.talretix.tube_ark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** An Instagram post and a Vine, by typed link + show, paste and the keyboard; the link rules of every site screen. */
@RunWith(RobolectricTestRunner.class)
public class PostScreensTest {
    /**
     * Passed as go to mean the keyboard's done action; Android resource ids are never 0, so it
     * cannot clash with a real button.
     */
    static final int KEY = 0;

    @Test
    public void instagramPostReachesTheDialog() {
        MainActivity home = Flow.home();
        // Three runs: typed then show, pasted with the paste button, and typed then the keyboard;
        // the same dialog must follow each time.
        for (int go : new int[]{R.id.show, R.id.past, KEY}) {
            FragmentActivity screen = Flow.tap(home, R.id.home_instagram);
            // R.id.past is passed as paste, so the run where go is R.id.past puts the link on the
            // clipboard instead of typing it.
            enter(screen, R.id.url, go, R.id.past, "https://www.instagram.com/p/t1post/");
            Bundle args = Flow.dialog(screen).getArguments();
            rows(args, "videolist", "https://www.instagram.com/t1/post.mp4");
            // The image link keeps its query string, with both parameters intact.
            rows(args, "imagelist", "https://www.instagram.com/t1/post.jpg?a=1&b=2");
            assertEquals("t1 caption", args.getString("desc"));
        }
    }

    @Test
    public void vineEmbedPageReachesTheDialog() {
        MainActivity home = Flow.home();
        for (int go : new int[]{R.id.show, R.id.btn, KEY}) {
            FragmentActivity screen = Flow.tap(home, R.id.home_vine);
            enter(screen, R.id.textField, go, R.id.btn, "https://vine.co/v/t1vine?ref=x");
            Bundle args = Flow.dialog(screen).getArguments();
            rows(args, "videolist", "https://vine.co/t1/loop.mp4");
            rows(args, "imagelist", "https://vine.co/t1/thumb.jpg");
            assertEquals("t1 vine loop", args.getString("desc"));
        }
    }

    /** Each site screen: text with no link, then a link to a page with nothing; the spinner is closed both times. */
    @Test
    public void noLinkAndEmptyPageGiveTheirToasts() {
        MainActivity home = Flow.home();
        // Each row holds a home button, the screen's link field, its show button, and a link whose
        // page yields nothing.
        Object[][] screens = {
                {R.id.home_instagram, R.id.url, R.id.show, "https://www.instagram.com/"},
                {R.id.home_tumblr, R.id.editText, R.id.go, "http://www.tube_video_downloader_8.com/t1/none"},
                {R.id.home_vine, R.id.textField, R.id.show, "https://vine.co/v/t1none"},
                {R.id.home_dailymotion, R.id.editText, R.id.button4, "http://www.tube_video_downloader_3.com/t1/none"},
                {R.id.home_pinterest, R.id.textField, R.id.btnshow, "https://www.pinterest.com/pin/t1none/"},
                {R.id.home_keek, R.id.text_link, R.id.button_main_show, "https://www.keek.com/t1"}};
        for (Object[] s : screens) {
            FragmentActivity screen = Flow.tap(home, (Integer) s[0]);
            // An Instagram post link with no scheme counts as no link on every screen, the
            // Instagram one included.
            enter(screen, (Integer) s[1], (Integer) s[2], 0, "www.instagram.com/p/t1post/");
            // The toast text is the assert message, so a failure shows what actually appeared.
            assertTrue(Flow.toast(), Flow.toast().startsWith("Please Check"));
            // The latest dialog, the spinner, must be closed after the refusal as well.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            enter(screen, (Integer) s[1], (Integer) s[2], 0, (String) s[3]);
            // The empty result arrives only after the page is fetched, so it is waited for rather
            // than checked at once.
            Flow.waitFor(() -> Flow.toast().startsWith("There is No result"));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /** Enters the link as a user would: typed then the go button, pasted with the paste button, or typed then the keyboard's action. */
    static void enter(Activity screen, int field, int go, int paste, String link) {
        // When go equals paste the link goes on the clipboard for that button to read; otherwise
        // it is typed. A caller passing KEY as go must not pass 0 as paste, or the clipboard
        // branch would be taken.
        if (go == paste) {
            ((ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("link", link));
        } else {
            Flow.type(screen, field, link);
        }
        if (go == KEY) {
            ((TextView) screen.findViewById(field)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        } else {
            // The system clock moves on three seconds before each click, so repeated entries on
            // one screen are spaced apart in app time.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
            screen.findViewById(go).performClick();
        }
    }

    /** The dialog's rows of one kind, in any order. */
    static void rows(Bundle args, String key, String... links) {
        List<String> want = new ArrayList<>(Arrays.asList(links));
        // Both lists are copied, so sorting leaves the varargs array and the bundle's list
        // untouched; once sorted, the comparison ignores order but still counts duplicates.
        List<String> got = new ArrayList<>(args.getStringArrayList(key));
        Collections.sort(want);
        Collections.sort(got);
        // The key is the failure message, naming which kind of row differed.
        assertEquals(key, want, got);
    }
}
