/*
 * Drives the SDK's device-facing calls from a Robolectric JVM the way the host and the game
 * scripts would, printing what each call returns. The cut-out test builds the game activity
 * without showing it. It asks for cut-out data first, then applies insets that carry a cut-out,
 * and only then shows the window. The status test sends battery broadcasts and a signal change,
 * reading the listeners' cached values between them. The last two tests start the game through
 * AppHost and call PlatformUtility and INTLTools, including reading a channel id from APKs that
 * INTLToolsTest builds and installs.
 */
package com.syvetix.nk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.tool.INTLTools;
import com.fenvitix.api.tool.INTLToolsTest;
import com.fenvitix.core.battery.BatteryStatusReceiver;
import com.fenvitix.core.battery.DeviceStatusTest;
import com.fenvitix.core.cutout.DisplayCutoutManagerTest;
import com.fenvitix.core.mobile_signal.MobileSignal;
import com.fenvitix.tools.MetaDataUtils;
import com.fenvitix.tools.apkchannel.v2.ApkChannelTool;
import com.syvetix.nk.AppHost;
import com.syvetix.nk.MainActivity;
import com.syvetix.nk.PlatformUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Platform calls, display cut-out, device status and tools: does the core's
 * and the scripts' part and prints what reaches IT.onPluginRetCallback and what the calls return.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceExample {

    @Test
    public void displayCutout() {
        ShadowLog.stream = System.out;
        AppHost.loadCore();
        // Only create() runs here, so the activity exists but is not yet started, resumed or
        // visible; this lets the cut-out load happen before any window is shown.
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).create();
        // the cut-out manager starts once per process: here, for this run's game activity
        DisplayCutoutManagerTest.restart(game.get());
        System.out.println("load cut-out data before the window is shown");
        INTLTools.loadDisplayCutoutData();
        System.out.println("the window gets insets with a 40x24 cut-out at the top");
        // The cut-out's bounding rect spans x 140 to 180 and y 0 to 24, a 40x24 area, and the top
        // inset of 24 matches its height.
        game.get().getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(Insets.of(0, 24, 0, 0), null, new Rect(140, 0, 180, 24), null, null))
                .build());
        System.out.println("the window is shown, with Robolectric's insets (no cut-out)");
        // Showing the window comes after the custom insets, so the window gets Robolectric's
        // default insets last.
        game.start().resume().visible();
    }

    @Test
    public void deviceStatus() {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast is sticky, so it is kept and can still reach a receiver registered
        // afterwards; the listener only starts on the next line.
        app.sendStickyBroadcast(DeviceStatusTest.battery(57, BatteryManager.BATTERY_STATUS_CHARGING));
        BatteryStatusReceiver.startBatteryListener(app);
        // Idling the main looper delivers the queued broadcast before the getters are read.
        ShadowLooper.idleMainLooper();
        System.out.println("battery level " + BatteryStatusReceiver.getBatteryListenerLevel()
                + ", status " + BatteryStatusReceiver.getBatteryListenerStatus());
        // A plain broadcast is enough here because the listener is already registered; the values
        // should now move from 57 and charging to 56 and discharging.
        app.sendBroadcast(DeviceStatusTest.battery(56, BatteryManager.BATTERY_STATUS_DISCHARGING));
        ShadowLooper.idleMainLooper();
        System.out.println("battery level " + BatteryStatusReceiver.getBatteryListenerLevel()
                + ", status " + BatteryStatusReceiver.getBatteryListenerStatus());
        BatteryStatusReceiver.stopBatteryListener(app);

        MobileSignal.startMobileSignalListener(app);
        ShadowLooper.idleMainLooper();
        // The level is read once before any change, to show the listener's starting value.
        System.out.println("signal level before any change " + MobileSignal.getSignalLevel());
        DeviceStatusTest.signal(-100);
        System.out.println("signal level at LTE RSRP -100 dBm " + MobileSignal.getSignalLevel());
        MobileSignal.endMobileSignalListener(app);
    }

    /** The game scripts' platform calls after the start. */
    @Test
    public void platformCalls() {
        ShadowLog.stream = System.out;
        MainActivity game = AppHost.startGame(null).get();
        System.out.println("push enabled " + PlatformUtility.isPushEnabled());
        PlatformUtility.openApplicationSetting();
        // This takes the intent that openApplicationSetting started, and prints null if nothing
        // was started.
        System.out.println("started " + shadowOf(game).getNextStartedActivity());
        PlatformUtility.openReview();
        NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 7 is posted so that cancelAllNotifications has something to remove; the
        // printed size shows what is left afterwards.
        notifications.notify(7, new Notification());
        PlatformUtility.cancelAllNotifications();
        System.out.println("notifications after cancelAll " + shadowOf(notifications).size());
    }

    @Test
    public void tools() throws Exception {
        ShadowLog.stream = System.out;
        MainActivity game = AppHost.startGame(null).get();
        System.out.println("SDK version " + INTLTools.getSDKVersion());
        INTLTools.openDeepLink("nk://event?id=7");
        System.out.println("started " + shadowOf(game).getNextStartedActivity());
        System.out.println("Play services installed " + INTLTools.isAppInstalled(game, "com.google.android.gms")
                + ", Facebook installed " + INTLTools.isAppInstalled(game, "com.facebook.katana"));

        // The installed APK carries one channel id per source, "1001-v1" and "1001-v2" (the latter
        // under the v2 signing block id). The printed labels mark which source each read uses.
        INTLToolsTest.install(INTLToolsTest.apk("1001-v1", ApkChannelTool.CHANNEL_BLOCK_ID, "1001-v2"));
        System.out.println("channel id (v2 signing block) " + INTLTools.getConfigChannelID("channel"));
        // With this config set to "0", the same installed APK is read again through the v1 zip
        // comment instead.
        AppHost.setConfig("INTL_V2_SIGN_ENABLE", "0");
        System.out.println("channel id (v1 zip comment) " + INTLTools.getConfigChannelID("channel"));
        // The APK built from null, 0 and null has neither source, which shows the result for an
        // APK without a channel id.
        INTLToolsTest.install(INTLToolsTest.apk(null, 0, null));
        System.out.println("channel id of an APK without one " + INTLTools.getConfigChannelID("channel"));
        AppHost.loadCore();

        System.out.println("rating alert " + INTLTools.showRatingAlert());
        System.out.println("meta-data INTLSDK_SHOW_PERMISSION_WARNING_AGAIN "
                + MetaDataUtils.readFromApplication(INTLSDK.getActivity(), "INTLSDK_SHOW_PERMISSION_WARNING_AGAIN", true));
    }
}
