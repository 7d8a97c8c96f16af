/*
 * Drives the battery and mobile-signal listeners with simulated system events under Robolectric
 * and checks the values their static getters report. Battery states arrive as
 * ACTION_BATTERY_CHANGED broadcasts built by battery(). Signal changes are pushed through the
 * shadowed TelephonyManager by signal(). Each step idles the main looper so queued callbacks have
 * run before the assertions read the getters.
 */
package com.fenvitix.core.battery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import com.fenvitix.core.mobile_signal.MobileSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DeviceStatusTest {
    /**
     * Only the level and status extras are set, so these are the only values the receiver under
     * test can read from this intent.
     */
    public static Intent battery(int level, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    /**
     * Sets one LTE cell strength with the given RSRP on the shadow telephony manager, then idles
     * the main looper so the listener's callback has run when this returns.
     */
    public static void signal(int rsrp) {
        TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(phone).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(
                CellSignalStrengthLteBuilder.newBuilder().setRsrp(rsrp).build())).build());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void batteryAndSignalFollowTheSystem() {
        Application app = RuntimeEnvironment.getApplication();
        // Sent sticky before the listener starts, so registering the receiver delivers this 57%
        // charging state at once.
        app.sendStickyBroadcast(battery(57, BatteryManager.BATTERY_STATUS_CHARGING));
        BatteryStatusReceiver.startBatteryListener(app);
        ShadowLooper.idleMainLooper();
        assertEquals(57, BatteryStatusReceiver.getBatteryListenerLevel());
        // Charging and full both expect status 1, while discharging further down expects 0.
        assertEquals(1, BatteryStatusReceiver.getBatteryListenerStatus());
        app.sendBroadcast(battery(100, BatteryManager.BATTERY_STATUS_FULL));
        ShadowLooper.idleMainLooper();
        assertEquals(100, BatteryStatusReceiver.getBatteryListenerLevel());
        assertEquals(1, BatteryStatusReceiver.getBatteryListenerStatus());
        app.sendBroadcast(battery(30, BatteryManager.BATTERY_STATUS_DISCHARGING));
        ShadowLooper.idleMainLooper();
        // Stopped before the assertions, showing that the last values received stay readable after
        // the listener is removed.
        BatteryStatusReceiver.stopBatteryListener(app);
        assertEquals(30, BatteryStatusReceiver.getBatteryListenerLevel());
        assertEquals(0, BatteryStatusReceiver.getBatteryListenerStatus());

        MobileSignal.startMobileSignalListener(app);
        ShadowLooper.idleMainLooper();
        signal(-100);
        // An RSRP of -100 is expected to read as level 2.
        assertEquals(2, MobileSignal.getSignalLevel());
        MobileSignal.endMobileSignalListener(app);
        // Sent after the listener has ended, so the level stays 2 instead of following -80.
        signal(-80);
        assertEquals(2, MobileSignal.getSignalLevel());
        // started again, it follows the signal again
        MobileSignal.startMobileSignalListener(app);
        ShadowLooper.idleMainLooper();
        signal(-80);
        MobileSignal.endMobileSignalListener(app);
        // Read after ending the listener, showing that the level 4 received for -80 while it ran
        // is kept.
        assertEquals(4, MobileSignal.getSignalLevel());
    }
}
