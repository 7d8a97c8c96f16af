/*
 * Checks how the cut-out manager reports the display's notch and safe area to the core under
 * Robolectric. Each test resets the manager's once-per-process setup with restart(). It then
 * triggers the core's INTLTools.loadDisplayCutoutData call and reads the JSON result back out of
 * the INTLSDK log line for observer 1501. Build fields that a test overrides are captured when the
 * test instance is created. tearDown puts them back and drops the manager singleton, so the next
 * test builds a fresh one.
 */
package com.fenvitix.core.cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.WindowInsets;

import com.fenvitix.api.tool.INTLTools;
import com.fenvitix.foundation.Singleton;
import com.syvetix.nk.AppHost;
import com.syvetix.nk.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DisplayCutoutManagerTest {
    /**
     * Read when the test instance is created, before any test overrides them, so tearDown can
     * restore these JVM-wide Build values.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private final String maker = Build.MANUFACTURER;

    /** DisplayCutoutManager initializes once per process: start it anew for this test's activity. */
    public static void restart(Activity activity) {
        // Clearing this static flag lets initialize run again; without it the manager would keep
        // the implementation chosen for an earlier activity or maker.
        ReflectionHelpers.setStaticField(DisplayCutoutManager.class, "mIsInitial", false);
        Singleton.getSingleton(DisplayCutoutManager.class).initialize(activity);
    }

    /** The core's call; the INTLCutoutResult JSON that reaches IT.onPluginRetCallback, or null. */
    static String load() {
        // Clearing the log first means result() can only find the line produced by this call, not
        // one left from an earlier load.
        ShadowLog.clear();
        INTLTools.loadDisplayCutoutData();
        return result();
    }

    static String result() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("INTLSDK")) {
            // Returns the first matching line, so callers clear the log beforehand whenever they
            // need the newest result.
            if (item.msg.contains("observerId : 1501, result : ")) {
                // Takes everything from the first brace onward, so the JSON is expected to be the
                // tail of the log message.
                return item.msg.substring(item.msg.indexOf("{"));
            }
        }
        return null;
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        // Static state outlives the test instance, so it is reset here even when a test fails
        // midway.
        ReflectionHelpers.setStaticField(DisplayCutoutManager.class, "mIsInitial", false);
        Singleton.Remove(DisplayCutoutManager.class);
    }

    @Test
    public void reportsTheCutoutOfTheWindowInsets() {
        AppHost.loadCore();
        Activity game = Robolectric.buildActivity(MainActivity.class).create().get();
        restart(game);
        // the window has no insets yet: the result comes when they are applied
        assertNull(load());
        // A 40x24 cut-out at the top centre of the 320-wide window. The expected safe area starts
        // at top 24, matching the top inset, and statusBarHeight is also 24.
        game.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(Insets.of(0, 24, 0, 0), null, new Rect(140, 0, 180, 24), null, null))
                .build());
        assertEquals("{\"hasCutout\":true,\"isCutoutHidden\":false,\"screenHeight\":470,\"screenWidth\":320,"
                + "\"cutoutRects\":[{\"left\":140,\"top\":0,\"right\":180,\"bottom\":24}],"
                + "\"safeArea\":{\"left\":0,\"top\":24,\"right\":320,\"bottom\":470},"
                + "\"statusBarHeight\":24,\"method_id\":603,\"ret_code\":0,\"third_code\":0}", result());
    }

    @Test
    public void picksTheMakersImplementationAndTurnsItsNotchIntoTheSafeArea() {
        Activity game = AppHost.startGame(null).get();
        // SDK 27 and the OPPO maker are set before restart so that the manager picks the maker's
        // implementation. The feature flag and the system property supply its notch.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "OPPO");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        ShadowSystemProperties.override("ro.oppo.screen.heteromorphism", "100,0:200,30");
        restart(game);
        assertEquals("OPPODisplayCutout", Singleton.getSingleton(DisplayCutoutManager.class).getType());
        // portrait 320x470: a 100x30 notch centred on the top edge
        String portrait = load();
        // Worked example: centring a 100-wide notch on a 320-wide top edge gives left (320-100)/2
        // = 110 and right 210, and the safe area starts below its 30-pixel height.
        assertEquals(true, portrait.contains("\"cutoutRects\":[{\"left\":110,\"top\":0,\"right\":210,\"bottom\":30}],"
                + "\"safeArea\":{\"left\":0,\"top\":30,\"right\":320,\"bottom\":470}"));
        // Swapping the real size to 470x320 at rotation 90 moves the notch to the left edge, at x
        // 0..30 and y 110..210, so the safe area starts at x 30.
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setRealWidth(470);
        display.setRealHeight(320);
        display.setRotation(Surface.ROTATION_90);
        assertEquals(true, load().contains("\"cutoutRects\":[{\"left\":0,\"top\":110,\"right\":30,\"bottom\":210}],"
                + "\"safeArea\":{\"left\":30,\"top\":0,\"right\":470,\"bottom\":320}"));
        // At rotation 270 the notch is on the right edge, with left 470-30 = 440, so the safe area
        // ends at 440.
        display.setRotation(Surface.ROTATION_270);
        assertEquals(true, load().contains("\"cutoutRects\":[{\"left\":440,\"top\":110,\"right\":470,\"bottom\":210}],"
                + "\"safeArea\":{\"left\":0,\"top\":0,\"right\":440,\"bottom\":320}"));

        // the maker's class is absent here: no cut-out, the whole screen is safe
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "HUAWEI");
        // The display is still 470x320 from above, which is why the expected screen is 470 wide
        // and 320 high.
        restart(game);
        assertEquals("HuaweiDisplayCutout", Singleton.getSingleton(DisplayCutoutManager.class).getType());
        assertEquals(true, load().startsWith("{\"hasCutout\":false,\"isCutoutHidden\":false,\"screenHeight\":320,"
                + "\"screenWidth\":470,\"safeArea\":{\"left\":0,\"top\":0,\"right\":470,\"bottom\":320}"));

        // a maker with no implementation of its own
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Google");
        restart(game);
        // For a maker with no implementation, only the chosen type is checked.
        assertEquals("UnsupportedDisplayCutout", Singleton.getSingleton(DisplayCutoutManager.class).getType());
    }
}
