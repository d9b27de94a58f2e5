package com.talretix.tube_ark;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.Menu;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A site screen's menu item launches the site's app, or opens its store page when it is not installed. */
@RunWith(RobolectricTestRunner.class)
public class AppMenuTest {
    /** Builds the screen's options menu and picks the item, as a tap on it does. */
    static Intent choose(Activity screen, int item) {
        // The PopupMenu serves only as a source of an empty Menu that the screen can fill from its
        // menu resource.
        Menu menu = new PopupMenu(screen, screen.getWindow().getDecorView()).getMenu();
        screen.onCreateOptionsMenu(menu);
        screen.onOptionsItemSelected(menu.findItem(item));
        // Read from the application's shadow; the result is null when nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void menuOpensSiteAppOrItsStorePage() throws Exception {
        MainActivity home = Flow.home();
        // The three arrays are parallel: index x pairs a home button with the menu item on the
        // screen it opens and with the package expected in the store link.
        int[] buttons = {R.id.home_instagram, R.id.home_twitter, R.id.home_tumblr, R.id.home_dailymotion, R.id.home_pinterest,
                R.id.home_status};
        int[] items = {R.id.action_open_instagram, R.id.tweetdeck, R.id.rateus, R.id.get_app, R.id.open, R.id.info_whatsapp};
        String[] apps = {"com.instagram.android", "com.twitter.android", "com.tube_video_downloader_8",
                "com.tube_video_downloader_3.tube_video_downloader_3", "com.pinterest", "com.whatsapp"};
        for (int x = 0; x < buttons.length; x++) {
            Intent store = choose(Flow.tap(home, buttons[x]), items[x]);
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=" + apps[x], store.getDataString());
        }

        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // Installing the package alone is not enough. A launcher activity with a MAIN/LAUNCHER
        // filter is registered next, so the package resolves to main.
        shadowOf(home.getPackageManager()).installPackage(instagram);
        ComponentName main = new ComponentName("com.instagram.android", "com.instagram.android.Main");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(main, launcher);
        assertEquals(main, choose(Flow.tap(home, R.id.home_instagram), R.id.action_open_instagram).getComponent());
    }
}
