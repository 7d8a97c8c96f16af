/*
 * Checks that the game activity starts, passes intents, activity results and permission results on
 * to the SDK's listeners, and answers the platform calls. Most tests start MainActivity through
 * AppHost.startGame, which loads the native core and settings first. They then check behaviour
 * through Robolectric's captured log via logged(), through the activity's shadow, or through lists
 * filled by registered listeners. The last test uses a fresh LifeCycleManager to check the order
 * in which events are handed out.
 */
package com.syvetix.nk;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fenvitix.GoogleLifeCycleObserver;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.core.interfaces.ILifeCycle;
import com.fenvitix.core.lifecycle.LifeCycleManager;
import com.fenvitix.foundation.Singleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game starts, hands on intents and results, and serves the platform calls. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    /**
     * Looks for a substring in any message logged under the tag. It returns false when nothing was
     * logged under that tag.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startShowsTheEngineAndTellsItOfSizeAndBackground() {
        // A non-null URI makes startGame launch with an ACTION_VIEW intent, so the start also
        // carries the deep link.
        ActivityController<MainActivity> game = AppHost.startGame(Uri.parse("syvetixnk://launch/home"));
        MainActivity activity = game.get();

        assertTrue(logged("INTLSDK", "deeplink receive url : syvetixnk://launch/home"));
        // Right after the start, the engine is told the activity stop with "false". After pause
        // and stop the same message carries "true".
        assertTrue(logged("Unity", "PublisherManagerBehaviour.OnAndroidActivityStop(\"false\")"));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The start must have asked for permissions with request code 100, and write access to
        // external storage must be among them.
        assertEquals(100, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains("android.permission.WRITE_EXTERNAL_STORAGE"));

        SurfaceView surface = activity.findViewById(R.id.unitySurfaceView);
        Locale locale = Locale.getDefault();
        // The locale is changed only around the surface callback and then put back, so the locale
        // of later tests is not altered. The check below needs the size written as "1280,720" in
        // ASCII digits whatever the locale.
        Locale.setDefault(Locale.forLanguageTag("fa")); // a device set to Persian, with its own digits
        // Robolectric creates no real surface, so the size change is delivered by hand to each
        // callback registered on the fake holder.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceChanged(surface.getHolder(), PixelFormat.RGBA_8888, 1280, 720);
        }
        Locale.setDefault(locale);
        assertTrue(logged("Unity", "ResolutionManager.OnSurfaceChanged(\"1280,720\")"));

        game.pause().stop();
        assertTrue(logged("Unity", "PublisherManagerBehaviour.OnAndroidActivityStop(\"true\")"));
    }

    @Test
    public void intentsAndResultsReachTheMonitorsAndQueuedHandlers() {
        MainActivity activity = AppHost.startGame(null).get();
        final List<String> seen = new ArrayList<>();
        // The listener is added to the app-wide LifeCycleManager, the one the running activity
        // hands its events to.
        Singleton.getSingleton(LifeCycleManager.class).addActivityLifeMonitor(new ILifeCycle() {
            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                seen.add("permissions " + requestCode + " " + permissions[0]);
            }
        });
        // The Google monitor is registered by name from LIFECYCLE in INTLConfig.ini.
        GoogleLifeCycleObserver.mActivityMessageQueue.put(1, new IActivityEventHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                seen.add("result " + requestCode + " " + resultCode + " " + data.getStringExtra("k"));
            }
        });
        // The handler is put in a static queue, so the finally block removes key 1 even when a
        // call throws. Otherwise it would stay there for later tests.
        try {
            // -1 is the value of Activity.RESULT_OK. The result listener records "result 9001 -1
            // v".
            activity.onActivityResult(9001, -1, new Intent().putExtra("k", "v"));
            // 0 is PackageManager.PERMISSION_GRANTED.
            activity.onRequestPermissionsResult(100, new String[]{"android.permission.VIBRATE"}, new int[]{0});
            activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("syvetixnk://open/event?id=7")));
        } finally {
            GoogleLifeCycleObserver.mActivityMessageQueue.delete(1);
        }
        assertTrue(seen.contains("result 9001 -1 v"));
        assertTrue(seen.contains("permissions 100 android.permission.VIBRATE"));
        assertTrue(logged("INTLSDK", "deeplink receive url : syvetixnk://open/event?id=7"));
    }

    @Test
    public void platformCallsAfterTheStart() {
        MainActivity activity = AppHost.startGame(null).get();

        assertTrue(PlatformUtility.isPushEnabled());

        PlatformUtility.openApplicationSetting();
        // Robolectric records the started intent instead of opening the settings screen, so its
        // action and data can be checked.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.syvetix.nk"), settings.getData());

        PlatformUtility.openReview();
        assertTrue(logged("ReviewManager", "review flow shown for com.syvetix.nk"));

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification with id 7 is posted, so the check for 0 afterwards shows that
        // cancelAllNotifications removed it.
        manager.notify(7, new Notification());
        PlatformUtility.cancelAllNotifications();
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void lifeCycleManagerHandsEachEventToEveryMonitorInOrder() {
        // A new manager, not the app's singleton, so listeners registered by the running app
        // cannot add entries.
        LifeCycleManager manager = new LifeCycleManager();
        final List<String> calls = new ArrayList<>();
        for (final String name : new String[]{"a", "b"}) {
            manager.addActivityLifeMonitor(new ILifeCycle() {
                @Override
                public void onCreate(Intent intent) {
                    // execOnCreate(null) passes null, so each listener records "create true".
                    calls.add(name + " create " + (intent == null));
                }

                @Override
                public void onNewIntent(Intent intent) {
                    calls.add(name + " intent");
                }

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    calls.add(name + " result " + requestCode);
                }

                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                    calls.add(name + " permissions " + grantResults[0]);
                }
            });
        }
        manager.execOnCreate(null);
        manager.execOnNewIntent(new Intent());
        manager.execOnActivityResult(14, 0, null);
        manager.execOnRequestPermissionsResult(1, new String[]{"p"}, new int[]{-1});
        // Each event reaches a and then b before the next event is sent, so listeners are called
        // in the order they were added, one event at a time.
        assertArrayEquals(new String[]{"a create true", "b create true", "a intent", "b intent", "a result 14",
                "b result 14", "a permissions -1", "b permissions -1"}, calls.toArray());
    }
}
