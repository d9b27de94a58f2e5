package com.talretix.tube_ark;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import sites.SiteServer;

/**
 * Test helpers: the site stand-in, the home screen, following the screens it opens and waiting
 * for the background fetches.
 */
class Flow {
    static MainActivity home() {
        SiteServer.start(System.getProperty("sites.webroot"));
        forgetFileProviderRoots();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * FileProvider keeps its storage folders in a static map, but each test gets a storage folder
     * of its own.
     */
    static void forgetFileProviderRoots() {
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a view of the screen and returns the screen that the tap started. */
    static <T extends Activity> T tap(Activity from, int id) {
        from.findViewById(id).performClick();
        return next(from);
    }

    /** Starts the activity that from started last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        try {
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, while the fetches run in the background. */
    static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) fail("timed out");
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the download dialog of a screen. */
    static tube_video_downloader_newDownloadDialog dialog(final FragmentActivity screen) {
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("fragment_info") != null);
        shadowOf(Looper.getMainLooper()).idle();
        return (tube_video_downloader_newDownloadDialog) screen.getSupportFragmentManager().findFragmentByTag("fragment_info");
    }

    static void type(Activity screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
