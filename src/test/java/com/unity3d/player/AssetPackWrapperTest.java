/*
 * Drives asset packs through the wrapper that getInstance2 returns and checks what reaches the
 * engine callbacks. The Recorder subclasses turn status updates and query results into strings,
 * and await pumps the main Looper until the last string is a final one. Tests that fetch maps
 * remove it again with b before they end.
 */
package com.unity3d.player;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Asset packs as the engine drives them through AssetPackWrapper.getInstance2, served from src/test/assetpacks. */
@RunWith(RobolectricTestRunner.class)
public class AssetPackWrapperTest {

    /** Records what reaches the engine ("pack:status:total:downloaded:progress:error", queries) and the Looper it came on. */
    static class Recorder extends ArrayList<String> {
        /**
         * Looper of the latest record call, which callbacksRunOnTheCallersLooper compares with the
         * thread the requests were posted from.
         */
        Looper looper;

        /**
         * record and done share one lock because callbacks can land on another thread while await
         * polls done on the test thread.
         */
        synchronized void record(String line) {
            looper = Looper.myLooper();
            add(line);
        }

        synchronized boolean done() {
            // The last line counts as final when it is a status update with status 0, 4 or 5, or a
            // query result, the only kind that ends in ']'. For example, "maps:4:45:45:100:0" is
            // final and "maps:2:45:15:0:0" is not; "45[maps][8][0]" fails the first branch because
            // its '[' comes before any ':'.
            return !isEmpty() && get(size() - 1).matches("[^:\\[]*:[045]:.*|.*\\]");
        }
    }

    static class Updates extends Recorder implements IAssetPackManagerDownloadStatusCallback {
        public void onStatusUpdate(String pack, int status, long total, long downloaded, int progress, int error) {
            record(pack + ":" + status + ":" + total + ":" + downloaded + ":" + progress + ":" + error);
        }
    }

    static class Query extends Recorder implements IAssetPackManagerStatusQueryCallback {
        public void onStatusResult(long total, String[] packs, int[] statuses, int[] errors) {
            record(total + Arrays.toString(packs) + Arrays.toString(statuses) + Arrays.toString(errors));
        }
    }

    static d packs() {
        // The property is set on every call ahead of getInstance2, so it is in place whenever the
        // wrapper is made.
        System.setProperty("assetpacks.dir", "src/test/assetpacks");
        return AssetPackWrapper.getInstance2(RuntimeEnvironment.getApplication());
    }

    static void await(Recorder recorder) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about five seconds in all; running out of
        // time does not fail here, the assertions after it do.
        for (int i = 0; i < 500 && !recorder.done(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle runs whatever was posted after the last done check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fetchesPackIntoItsPathAndRemovesIt() throws Exception {
        d packs = packs();
        Updates updates = new Updates();
        packs.a(new String[] {"maps"}, updates);
        await(updates);
        // One status-1 line, then two status-2 lines as the downloaded count climbs to 45, then
        // status 4 at progress 100.
        assertEquals(Arrays.asList("maps:1:45:0:0:0", "maps:2:45:15:0:0", "maps:2:45:45:0:0", "maps:4:45:45:100:0"), updates);
        String path = packs.a("maps");
        assertEquals("tile 0 0 grass\ntile 0 1 water\n", new String(Files.readAllBytes(new File(path, "tiles/0.txt").toPath())));

        packs.b("maps");
        // After b the path is empty and its directory is gone, and a query then reports status 8
        // with total 45 and error 0.
        assertEquals("", packs.a("maps"));
        assertFalse(new File(path).exists());
        Query query = new Query();
        packs.a(new String[] {"maps"}, query);
        await(query);
        assertEquals("[45[maps][8][0]]", query.toString());
    }

    @Test
    public void missingPackReportsNotFound() throws Exception {
        d packs = packs();
        Updates updates = new Updates();
        packs.a(new String[] {"nothere"}, updates);
        Query query = new Query();
        packs.a(new String[] {"maps", "nothere"}, query);
        await(query);
        // updates is read only after query is done, so its single line must have arrived by then;
        // the query result lists only nothere, not maps.
        assertEquals("[nothere:0:0:0:0:-2]", updates.toString());
        assertEquals("[0[nothere][0][-2]]", query.toString());
    }

    @Test
    public void listenersAreUnregistered() throws Exception {
        d packs = packs();
        Updates shared = new Updates();
        Updates separate = new Updates();
        Object handle = packs.a(separate);
        packs.a(new String[] {"maps"}, shared);
        await(shared);
        packs.b("maps");
        // Unregisters the listener added by a(separate), using the handle that call returned.
        packs.a(handle);

        Updates later = new Updates();
        packs.a(new String[] {"maps"}, later);
        await(later);
        packs.b("maps");
        // ArrayList equality compares elements. shared got nothing from the second fetch, and
        // separate kept only the first fetch's four lines, the same four that later got.
        assertEquals(4, later.size());
        assertEquals(later, shared);
        assertEquals(later, separate);
    }

    @Test
    public void callbacksRunOnTheCallersLooper() throws Exception {
        d packs = packs();
        HandlerThread caller = new HandlerThread("engine");
        caller.start();
        Looper engine = caller.getLooper();
        Updates updates = new Updates();
        Query query = new Query();
        // Both requests are made on the engine thread, so record should see that thread's Looper
        // rather than the main one.
        new Handler(engine).post(() -> {
            packs.a(new String[] {"maps"}, updates);
            packs.a(new String[] {"maps"}, query);
        });
        await(updates);
        await(query);
        packs.b("maps");
        caller.quitSafely();
        assertEquals("maps:4:45:45:100:0", updates.get(updates.size() - 1));
        assertEquals(engine, updates.looper);
        assertEquals(engine, query.looper);
    }
}
