/*
 * Pins down the string, playlist, file-kind and file-copy helpers with fixed inputs. Each test
 * feeds literal page, script or playlist text and checks exact outputs, including the empty-string
 * result when nothing matches. copyAndMove works on real files in a temporary folder that the
 * JUnit rule creates and removes for each test.
 */
package com.talretix.tube_ark;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import a.Links;
import a.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The rules of the helpers in package a that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * Gives each test a fresh folder, so the from and to folders never collide between runs.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void matchingAndUnescaping() {
        String page = "<meta property=\"og:image\" content=\"https://x/1.jpg\"><meta property=\"og:image\" content=\"https://x/2.jpg\">";
        // Only the first of the two matching tags counts, and the result is the capture group
        // rather than the whole match.
        assertEquals("https://x/1.jpg", Utils.firstMatch(page, "property=\"og:image\" content=\"([^\"]+)\""));
        // No match gives an empty string rather than null.
        assertEquals("", Utils.firstMatch(page, "property=\"og:video\" content=\"([^\"]+)\""));
        // allMatches returns the first group of every match, in page order.
        assertEquals(Arrays.asList("https://x/1.jpg", "https://x/2.jpg"), Utils.allMatches(page, "content=\"([^\"]+)\""));
        assertEquals("a/b & \"c\" <d> 'e' \u00e9", Utils.unescape("a\\/b &amp; &quot;c&quot; &lt;d&gt; &#39;e&#39; \\u00e9"));
        // Unescaping is a single pass: &amp;quot; becomes &quot; and is not decoded again.
        assertEquals("&quot;", Utils.unescape("&amp;quot;"));
        // as the dailymotion page is read: mp4 links found once the script is unescaped
        String script = "{\"720\":[{\"url\":\"https:\\/\\/www.tube_video_downloader_3.com\\/v.mp4?a=1\\u0026b=2\"}]}";
        assertEquals(Arrays.asList("https://www.tube_video_downloader_3.com/v.mp4?a=1&b=2"),
                Utils.allMatches(Utils.unescape(script), "\"(http([^\\s\"]+)?\\.mp4([^\\s\"]+)?)\""));
    }

    @Test
    public void configValue() {
        String page = "<div data-config=\"{&quot;vmap_url&quot;:&quot;&quot;,&quot;video_url&quot;:"
                + "&quot;https:\\/\\/video.twimg.com\\/v\\/1.mp4?tag=2&amp;s=1&quot;}\"></div>";
        // The lazy .+? stops at the first quote, which works because the quotes inside the
        // attribute are entity-encoded.
        String config = Utils.firstMatch(page, "data-config=\"(.+?)\"");
        assertEquals("https://video.twimg.com/v/1.mp4?tag=2&s=1", Utils.configValue(config, "video_url"));
        // An empty value and an absent key both give an empty string, so the result cannot tell
        // them apart.
        assertEquals("", Utils.configValue(config, "vmap_url"));
        assertEquals("", Utils.configValue(config, "source_url"));
    }

    @Test
    public void playlistEntriesAndExtension() {
        String m3u8 = "#EXTM3U\r\n#EXT-X-TARGETDURATION:3\r\n\r\n#EXTINF:3.0,\r\n/seg/0.ts\r\n#EXTINF:3.0,\r\nhttps://v/seg/1.ts\r\n#EXT-X-ENDLIST\r\n";
        // Header, tag and blank lines are dropped and CRLF endings are removed; relative and
        // absolute entries are both kept as written.
        assertEquals(Arrays.asList("/seg/0.ts", "https://v/seg/1.ts"), Links.playlistEntries(m3u8));
        // The query string is ignored, and a last segment without a dot gives an empty extension.
        assertEquals(".mp4", Links.extension("https://video.twimg.com/v/1.mp4?tag=2"));
        assertEquals(".jpg", Links.extension("https://www.instagram.com/t4/1.jpg"));
        assertEquals("", Links.extension("https://www.keek.com/keek/x"));
    }

    @Test
    public void fileKinds() {
        String[] paths = {"/s/a.MP4", "/s/b.jpeg", "/s/c.mp3", "/s/d.pdf", "/s/e", "/s.x/f"};
        boolean[][] kinds = new boolean[paths.length][];
        for (int x = 0; x < paths.length; x++) {
            kinds[x] = new boolean[]{Utils.isVideo(paths[x]), Utils.isImage(paths[x]), Utils.isAudio(paths[x]), Utils.isOtherFile(paths[x])};
        }
        boolean t = true, f = false;
        // Each row reads video, image, audio, other. Matching ignores case (a.MP4), pdf counts as
        // other, and a file without an extension is none of the four, even inside a dotted folder.
        assertArrayEquals(new boolean[][]{{t, f, f, f}, {f, t, f, f}, {f, f, t, f}, {f, f, f, t}, {f, f, f, f}, {f, f, f, f}}, kinds);
    }

    @Test
    public void copyAndMove() throws Exception {
        File from = tmp.newFolder("from"), to = tmp.newFolder("to");
        File file = new File(from, "v.mp4");
        Files.write(file.toPath(), "video".getBytes());
        // false copies and keeps the source; the call with true below moves the file back and
        // removes the copy.
        Utils.copyFile(file, to, false);
        assertTrue(file.exists());
        assertEquals("video", new String(Files.readAllBytes(new File(to, "v.mp4").toPath())));
        Utils.copyFile(new File(to, "v.mp4"), from, true);
        assertFalse(new File(to, "v.mp4").exists());
        assertEquals("video", new String(Files.readAllBytes(file.toPath())));
        // moving a file into the folder it is in leaves it as it is
        Utils.copyFile(file, from, true);
        assertEquals("video", new String(Files.readAllBytes(file.toPath())));
    }
}
