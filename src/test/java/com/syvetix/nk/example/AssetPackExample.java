/*
 * Does the engine's part with asset packs. It gets the engine's asset pack object by reflection
 * from AssetPackWrapper.getInstance2 and drives it through the calls of d, each given a callback
 * that prints what comes back. The main looper is idled by hand after each step so that work
 * posted to it runs within the test. The steps run in order: requests for "maps" and a name that
 * does not exist, status queries, the path of "maps" before and after b, and the mobile data
 * confirmation, which the test accepts by sending a result to the dialog's receiver.
 */
package com.syvetix.nk.example;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.ResultReceiver;

import com.google.android.play.core.assetpacks.AssetPackManager;
import com.syvetix.nk.AppHost;
import com.syvetix.nk.MainActivity;
import com.unity3d.player.IAssetPackManagerDownloadStatusCallback;
import com.unity3d.player.d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Asset packs: does the engine's part, AssetPackWrapper.getInstance2(context) and the calls
 * of its interface d, and prints every callback. The Play stand-in serves the packs in
 * -Dassetpacks.dir (default src/test/assetpacks, which holds the pack "maps").
 */
@RunWith(RobolectricTestRunner.class)
public class AssetPackExample {

    @Test
    public void assetPacks() throws Exception {
        ShadowLog.stream = System.out;
        // Writes the property back as its own value or the default, so code that reads it later
        // always finds a directory name.
        System.setProperty("assetpacks.dir", System.getProperty("assetpacks.dir", "src/test/assetpacks"));
        MainActivity game = AppHost.startGame(null).get();
        // The method is found by name and invoked with a null receiver, so it is static.
        // setAccessible lets the call through even when the method is not accessible from here.
        Method getInstance2 = Class.forName("com.unity3d.player.AssetPackWrapper").getMethod("getInstance2", Context.class);
        getInstance2.setAccessible(true);
        d packs = (d) getInstance2.invoke(null, game);

        // A one-element array, so the callback can set the flag while the local variable stays
        // effectively final.
        boolean[] fetched = new boolean[1];
        IAssetPackManagerDownloadStatusCallback updates = (pack, status, total, downloaded, progress, error) -> {
            System.out.println("onStatusUpdate " + pack + " status " + status + " bytes " + downloaded + "/" + total
                    + " progress " + progress + " error " + error);
            // |= keeps the flag true once an update for "maps" with status 4 or 5 has come.
            fetched[0] |= pack.equals("maps") && (status == 4 || status == 5);
        };
        packs.a(new String[] {"maps", "nothere"}, updates);
        // Waits at most 500 × 10 ms, about 5 seconds, idling the main looper each time so that
        // updates posted to it are delivered.
        for (int i = 0; i < 500 && !fetched[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        for (String[] names : new String[][] {{"maps", "nothere"}, {"maps"}}) {
            packs.a(names, (total, found, statuses, errors) -> System.out.println("onStatusResult " + Arrays.toString(names)
                    + ": " + total + " bytes " + Arrays.toString(found) + " status " + Arrays.toString(statuses) + " error " + Arrays.toString(errors)));
        }
        shadowOf(Looper.getMainLooper()).idle();

        String path = packs.a("maps");
        // File.list() gives null for a path that is not a directory, and Arrays.toString prints
        // that as "null".
        System.out.println("path of maps: " + path + " holds " + Arrays.toString(new File(path).list()));
        packs.b("maps");
        System.out.println("removed maps; path: \"" + packs.a("maps") + "\"");

        packs.a(game, confirmed -> System.out.println("onMobileDataConfirmationResult " + confirmed));
        Intent dialog = shadowOf(game).getNextStartedActivity();
        // Other activities may have been started first, so started intents are skipped until the
        // one with the cellular data confirmation action.
        while (!AssetPackManager.ACTION_CONFIRM_CELLULAR_DATA.equals(dialog.getAction())) {
            dialog = shadowOf(game).getNextStartedActivity();
        }
        System.out.println("dialog started: " + dialog.getAction() + "; the user accepts");
        ResultReceiver dialogResult = dialog.getParcelableExtra(AssetPackManager.EXTRA_RESULT_RECEIVER);
        // RESULT_OK stands for the user accepting. The looper is then idled so the answer reaches
        // the confirmation callback.
        dialogResult.send(Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
