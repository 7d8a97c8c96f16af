/*
 * Runs batch downloads through DownloadHost.download against a MockWebServer serving files from a
 * temporary folder. A Bridge records each callback as a string in calls. Each entity has a source,
 * a destination and an inclusive byte range, and the settings also carry a total size. The first
 * test runs with the game stopped and checks file contents, callbacks, temp file names, and the
 * ProgressNotifier log and notification. The second runs in the foreground and checks a missing
 * source, and a negative range that fails with no request.
 */
package com.syvetix.bgdownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.syvetix.nk.AppHost;
import com.syvetix.nk.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BackgroundDownloadTest {
    @Rule
    public TemporaryFolder served = new TemporaryFolder();
    private MockWebServer server;
    private ActivityController<MainActivity> game;
    private Activity activity;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // The server answers from the TemporaryFolder root and is shut down after each test.
        server = DownloadHost.serve(served.getRoot());
        game = AppHost.startGame(null);
        activity = game.get();
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notifier gets its icon and texts before any download; the completion text is what
        // the first test reads from the notification.
        ProgressNotifier.initIconAndTexts(activity, "notification_icon", "Downloading", "Download complete",
                "All files are ready", "Download failed");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Writes size random bytes, seeded by size so the content is repeatable, to a served file and
     * returns them for comparison.
     */
    private byte[] serve(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        Files.write(served.newFile(name).toPath(), bytes);
        return bytes;
    }

    private String dst(String name) {
        return new File(activity.getFilesDir(), "dl/" + name).getPath();
    }

    /**
     * Expected temp file name: the first 8 bytes of the MD5 of "src?start-end" as 16 hex digits,
     * inserted before the dot. replace swaps every dot, so this only suits names with one dot. For
     * example, a0.bin becomes a0_ followed by the 16 digits and .bin.
     */
    private static String tmpName(String name, String src, long start, long end) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest((src + "?" + start + "-" + end).getBytes());
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            hex.append(String.format("%02x", md5[i]));
        }
        return name.replace(".", "_" + hex + ".");
    }

    // With the game in the background, two ranges of one source and a second source reach their
    // destinations through temp files named by source and range; the scripts see each completion,
    // progress and the success; a repeated total is not notified again; notifications go on return.
    @Test
    public void batchDownloadsInTheBackground() throws Exception {
        byte[] a = serve("a.bin", 300);
        byte[] c = serve("c.bin", 100);
        String srcA = DownloadHost.url(server, "a.bin");
        String srcC = DownloadHost.url(server, "c.bin");
        File tmpDir = new File(activity.getCacheDir(), "bgdownloader/dl");
        Set<String> tmpSeen = new HashSet<>();
        // Each progress callback also adds the current temp directory listing to tmpSeen.
        DownloadHost.Bridge bridge = new DownloadHost.Bridge(false) {
            @Override
            public void onProgress(long eachBytes, long eachSize, String src, long totalBytes, long totalSize) {
                super.onProgress(eachBytes, eachSize, src, totalBytes, totalSize);
                synchronized (tmpSeen) {
                    tmpSeen.addAll(Arrays.asList(tmpDir.list()));
                }
            }
        };
        // Stopping the game puts it in the background before the batch starts.
        game.stop();

        // Three entities: bytes 0 to 99 and 100 to 299 of a, and 0 to 99 of c. Ends are inclusive,
        // so the sizes are 100, 200 and 100, which add up to the 400 passed in the settings.
        assertTrue(DownloadHost.download(activity, DownloadHost.settings(new String[]{srcA, srcA, srcC},
                new String[]{dst("a0.bin"), dst("a1.bin"), dst("c.bin")}, 400, 2, 2),
                new long[]{0, 100, 0}, new long[]{99, 299, 99}, bridge));

        assertArrayEquals(Arrays.copyOfRange(a, 0, 100), Files.readAllBytes(new File(dst("a0.bin")).toPath()));
        assertArrayEquals(Arrays.copyOfRange(a, 100, 300), Files.readAllBytes(new File(dst("a1.bin")).toPath()));
        assertArrayEquals(c, Files.readAllBytes(new File(dst("c.bin")).toPath()));
        // Exactly one callback ends with ", i, 3)" for each i, one completion count per entity out
        // of 3.
        for (int i = 1; i <= 3; i++) {
            String n = ", " + i + ", 3)";
            assertEquals(1, bridge.calls.stream().filter(s -> s.endsWith(n)).count());
        }
        // The second range of a reaches 200 of 200 bytes, so progress is also reported for each
        // entity.
        assertTrue(bridge.calls.stream().anyMatch(s -> s.startsWith("onProgress(200, 200, " + srcA + ", ")));
        assertTrue(bridge.calls.stream().anyMatch(s -> s.startsWith("onProgress(") && s.endsWith(", 400, 400)")));
        assertEquals("onAllDownloadComplete(true)", bridge.calls.get(bridge.calls.size() - 1));
        // Every temp file seen during progress has a tmpName name, so two ranges of one source use
        // different files; the directory is empty once the batch ends.
        assertEquals(new HashSet<>(Arrays.asList(tmpName("a0.bin", srcA, 0, 99), tmpName("a1.bin", srcA, 100, 299),
                tmpName("c.bin", srcC, 0, 99))), tmpSeen);
        assertEquals(0, tmpDir.list().length);

        // The 400 of 400 progress is notified once; a later report with the same totals is logged
        // as skipped rather than posted again.
        assertTrue(ShadowLog.getLogsForTag("ProgressNotifier").stream()
                .anyMatch(l -> l.msg.equals("notifyOnProgress called: downloaded(400), total(400)")));
        assertTrue(ShadowLog.getLogsForTag("ProgressNotifier").stream()
                .anyMatch(l -> l.msg.startsWith("Cannot notify. Same progress (400 / 400")));
        // Notification id 1 shows the completion text while the game is stopped.
        Notification done = shadowOf(notifications).getNotification(1);
        assertEquals("All files are ready", done.extras.getString(Notification.EXTRA_TEXT));

        // Returning the game to the foreground removes every notification.
        game.start();
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    // With the game in the foreground: a source that keeps failing is tried retryLimit times and the
    // batch fails while the other entity completes; a negative range fails at once without a request;
    // no progress or failure notification is posted.
    @Test
    public void failingSourceAndInvalidRangeFailTheBatch() throws Exception {
        byte[] b = serve("b.bin", 10);
        String srcB = DownloadHost.url(server, "b.bin");
        String missing = DownloadHost.url(server, "missing.bin");
        DownloadHost.Bridge bridge = new DownloadHost.Bridge(false);

        // b is 10 bytes, range 0 to 9; missing.bin isn't served, so its entity fails and the batch
        // returns false while b still arrives.
        assertFalse(DownloadHost.download(activity, DownloadHost.settings(new String[]{srcB, missing},
                new String[]{dst("b.bin"), dst("m.bin")}, 20, 2, 2), new long[]{0, 0}, new long[]{9, 9}, bridge));
        assertArrayEquals(b, Files.readAllBytes(new File(dst("b.bin")).toPath()));
        assertTrue(bridge.calls.contains("onEntityDownloadComplete(" + srcB + ", 1, 2)"));
        assertFalse(new File(dst("m.bin")).exists());
        // One request for b and two attempts at the missing source.
        assertEquals(3, server.getRequestCount());

        DownloadHost.Bridge invalid = new DownloadHost.Bridge(false);
        // A start of -1 fails the batch with only the final callback, and the server's request
        // count stays at 3.
        assertFalse(DownloadHost.download(activity, DownloadHost.settings(new String[]{srcB},
                new String[]{dst("b2.bin")}, 10, 2, 2), new long[]{-1}, new long[]{9}, invalid));
        assertEquals(Arrays.asList("onAllDownloadComplete(false)"), invalid.calls);
        assertEquals(3, server.getRequestCount());
        // In the foreground, no notification with id 1 was posted.
        assertNull(shadowOf(notifications).getNotification(1));
    }
}
