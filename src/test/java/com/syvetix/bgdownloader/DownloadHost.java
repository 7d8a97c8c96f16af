/*
 * Sets up what the downloader tests need: a local HTTP server that answers byte-range requests
 * from files on disk, a fixed batch of settings, and a listener that records every callback. It
 * also runs the service that the downloader's start asks for, since Robolectric only records
 * service starts and does not run them. download ties these together: it starts the batch, builds
 * and starts the recorded service, waits on the listener's latch until the end of the batch is
 * reported, then destroys the service. The test reads the outcome and the recorded calls from the
 * Bridge afterwards.
 */
package com.syvetix.bgdownloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The scripts' and the host's part for the downloader's tests and example: a download server on
 * 127.0.0.1, the batch settings, an EventBridge that records every call, and Android's part of
 * running the DownloadService that FgsDownloader.start asks for.
 */
public final class DownloadHost {
    private DownloadHost() {
    }

    /** Serves the files under root by byte range (206); a missing file answers 404. */
    public static MockWebServer serve(File root) throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // request.getPath() starts with "/", so a request for "/a.bin" resolves to
                // root/a.bin.
                File file = new File(root, request.getPath());
                if (!file.isFile()) {
                    return new MockResponse().setResponseCode(404);
                }
                // Each request for an existing file must carry a Range header with both ends, as
                // in "bytes=start-end". For example, "bytes=0-9" on a 25-byte file gives start 0
                // and end 9.
                String[] range = request.getHeader("Range").replace("bytes=", "").split("-");
                int start = Integer.parseInt(range[0]);
                int end = Integer.parseInt(range[1]);
                try {
                    byte[] bytes = Files.readAllBytes(file.toPath());
                    // The end is inclusive, so end - start + 1 bytes are sent. For "bytes=0-9" on
                    // a 25-byte file that is 10 bytes with Content-Range "bytes 0-9/25".
                    return new MockResponse().setResponseCode(206)
                            .setHeader("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length)
                            .setBody(new Buffer().write(bytes, start, end - start + 1));
                } catch (IOException e) {
                    // dispatch cannot throw a checked exception, so a read failure is rethrown
                    // unchecked.
                    throw new UncheckedIOException(e);
                }
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return server;
    }

    /** The URL of a served file, by the server's address 127.0.0.1. */
    public static String url(MockWebServer server, String name) {
        return "http://127.0.0.1:" + server.getPort() + "/" + name;
    }

    /**
     * The arrays are returned as passed in, and the timeout is fixed at 1. srcs and dsts are
     * expected to pair up index by index.
     */
    public static IInitializeArgs settings(String[] srcs, String[] dsts, long totalSize, int concurrency, int retryLimit) {
        return new IInitializeArgs() {
            public long getTotalSize() { return totalSize; }
            public int getMaxConcurrentDownloads() { return concurrency; }
            public String[] getDownloadDstPaths() { return dsts; }
            public String[] getDownloadSrcUrls() { return srcs; }
            public int getRetryLimit() { return retryLimit; }
            public int getTimeoutAsMinutes() { return 1; }
        };
    }

    /** Starts the batch as the scripts do, runs the service as Android would, until the end. */
    public static boolean download(Activity activity, IInitializeArgs settings, long[] startBytes, long[] endBytes,
                                   Bridge bridge) throws InterruptedException {
        FgsDownloader.start(activity, settings, startBytes, endBytes, bridge);
        // Robolectric records the intent of the service that start asked for instead of running
        // it. Here that intent is taken and the service is created, then given one start command
        // with flags 0 and start id 1.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<DownloadService> service =
                Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        // Blocks for at most 60 seconds until onAllDownloadComplete counts the latch down. Without
        // that callback the test fails instead of hanging.
        if (!bridge.finished.await(60, TimeUnit.SECONDS)) {
            throw new AssertionError("no onAllDownloadComplete");
        }
        // The service is destroyed only after the end is reported, so it is not torn down
        // mid-batch.
        service.destroy();
        return bridge.success;
    }

    /** The scripts' listener: records (and when print is set, prints) every call. */
    public static class Bridge implements EventBridge {
        /**
         * The list is synchronized, so adds from any thread are serialized. Read it after download
         * returns.
         */
        public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
        final CountDownLatch finished = new CountDownLatch(1);
        volatile boolean success;
        private final boolean print;

        public Bridge(boolean print) {
            this.print = print;
        }

        private void add(String call) {
            calls.add(call);
            if (print) {
                System.out.println("EventBridge." + call);
            }
        }

        @Override
        public void onEntityDownloadComplete(String downloadedPath, int downloadedCount, int totalCount) {
            add("onEntityDownloadComplete(" + downloadedPath + ", " + downloadedCount + ", " + totalCount + ")");
        }

        @Override
        public void onProgress(long eachFileDownloadedBytes, long eachFileSize, String eachSrcUrl,
                               long totalDownloadedBytes, long totalFilesSize) {
            add("onProgress(" + eachFileDownloadedBytes + ", " + eachFileSize + ", " + eachSrcUrl + ", "
                    + totalDownloadedBytes + ", " + totalFilesSize + ")");
        }

        @Override
        public void onAllDownloadComplete(boolean success) {
            // success is written before countDown, and the latch orders that write before the
            // waiter's read in download.
            this.success = success;
            add("onAllDownloadComplete(" + success + ")");
            finished.countDown();
        }
    }
}
