package com.syvetix.nk;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fenvitix.tools.permission.PermissionGrantActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the game in Robolectric, as the README's start command runs it (not part of the test
 * run): as Android does when the user taps the app's icon (the launcher activity, the permission
 * screen, which hands on to the game), or with -Dlaunch.uri=... as it does for a link (the game
 * directly). The user allows what is asked. Prints the engine's messages and the SDK's log.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        String launchUri = System.getProperty("launch.uri", "");
        ActivityController<MainActivity> game;
        if (launchUri.isEmpty()) {
            ActivityController<PermissionGrantActivity> screen = AppHost.launch(AppHost.launcherIntent());
            game = AppHost.startActivity(AppHost.passPermissionScreen(screen));
        } else {
            game = AppHost.startGame(Uri.parse(launchUri));
        }
        MainActivity activity = game.get();
        AppHost.allowPermissions(activity);

        SurfaceView surface = activity.findViewById(R.id.unitySurfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 1920, 1080);
        }

        game.pause().stop();
        game.restart().resume();
        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("syvetixnk://open/event?id=7")));
    }
}
