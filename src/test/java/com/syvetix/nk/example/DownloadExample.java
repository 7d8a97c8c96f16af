/*
 * Runs a three-entity background download against a MockWebServer while the game activity is
 * stopped, then brings the activity back. Notifications are printed after each completed entity,
 * after the batch and after the return. A temporary directory holds the served files: 24 KiB of
 * seeded random bytes, fetched as two byte ranges, and a 12 KiB zero-filled file. DownloadHost
 * provides the server, the URLs, the settings and the blocking download call. An anonymous Bridge
 * subclass adds a notification dump after each completed entity.
 */
package com.syvetix.nk.example;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import com.syvetix.bgdownloader.DownloadHost;
import com.syvetix.bgdownloader.ProgressNotifier;
import com.syvetix.nk.AppHost;
import com.syvetix.nk.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The background downloader as the game's scripts drive it, against a server on 127.0.0.1
 * serving files made here: three entities (two byte ranges of one file and a whole second file),
 * concurrency 2, while the game is in the background. Prints every EventBridge call, the log, and
 * the notifications showing at each completion and at the end.
 * Run: mvn -B -q test -Dtest='DownloadExample' -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadExample {

    /**
     * Only active notifications are listed, each with its id, channel and the title and text
     * extras; a missing extra prints as null.
     */
    private static void printNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] posted = manager.getActiveNotifications();
        System.out.println("notifications: " + posted.length);
        for (StatusBarNotification n : posted) {
            Notification notification = n.getNotification();
            System.out.println("  id " + n.getId() + " [" + notification.getChannelId() + "] "
                    + notification.extras.get(Notification.EXTRA_TITLE) + ": "
                    + notification.extras.get(Notification.EXTRA_TEXT));
        }
    }

    @Test
    public void backgroundDownload() throws Exception {
        ShadowLog.stream = System.out;
        File served = Files.createTempDirectory("served").toFile();
        byte[] bytes = new byte[24 * 1024];
        // The fixed seed 1 gives the same pack.bin content on every run.
        new Random(1).nextBytes(bytes);
        Files.write(new File(served, "pack.bin").toPath(), bytes);
        Files.write(new File(served, "movie.mp4").toPath(), new byte[12 * 1024]);
        MockWebServer server = DownloadHost.serve(served);

        ActivityController<MainActivity> game = AppHost.startGame(null);
        MainActivity activity = game.get();
        // Icon name and texts are set while the activity is still in front, before the download
        // starts.
        ProgressNotifier.initIconAndTexts(activity, "notification_icon", "Downloading", "Download complete",
                "All files are ready", "Download failed");
        System.out.println("--- the player leaves the game");
        // Stopping the activity first makes the whole download run with the game in the
        // background.
        game.stop();

        String pack = DownloadHost.url(server, "pack.bin");
        String movie = DownloadHost.url(server, "movie.mp4");
        String dir = activity.getFilesDir() + "/packs/";
        // The ranges are inclusive: pack 0 to 16383 (16384 bytes), pack 16384 to 24575 (8192
        // bytes), and movie 0 to 12287 (12288 bytes). Their sum, 36864, equals the total passed,
        // 24576 plus 12288.
        boolean success = DownloadHost.download(activity,
                DownloadHost.settings(new String[]{pack, pack, movie},
                        new String[]{dir + "pack.part0", dir + "pack.part1", dir + "movie.mp4"},
                        bytes.length + 12 * 1024, 2, 3),
                new long[]{0, 16 * 1024, 0},
                new long[]{16 * 1024 - 1, bytes.length - 1, 12 * 1024 - 1},
                new DownloadHost.Bridge(true) {
                    @Override
                    public void onEntityDownloadComplete(String path, int downloadedCount, int totalCount) {
                        // The base Bridge handling runs first, so its output appears before the
                        // notification dump for the same entity.
                        super.onEntityDownloadComplete(path, downloadedCount, totalCount);
                        printNotifications(activity);
                    }
                });
        System.out.println("--- batch success " + success + ", files: " + String.join(", ", new File(dir).list()));
        printNotifications(activity);

        System.out.println("--- the player returns");
        // Starting the activity again brings the game back to the front, and the notifications are
        // printed once more to show what is left.
        game.start();
        printNotifications(activity);
        server.shutdown();
    }
}
