/*
 * Tracks battery level and charging state in static fields, which a single receiver for
 * ACTION_BATTERY_CHANGED updates. startBatteryListener registers that receiver on the application
 * context at most once. The getters then return the latest values, and stopBatteryListener
 * unregisters the receiver. Before the first broadcast, both getters return 0.
 */
package com.fenvitix.core.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.fenvitix.foundation.INTLLog;

public class BatteryStatusReceiver {
    private static int mBatteryLevel = 0;
    private static int mBatteryState = 0;
    /**
     * Set only after registration succeeds, so a failed register can be retried and a second start
     * is ignored.
     */
    private static boolean sIsRegister = false;

    private static BroadcastReceiver sReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Raw EXTRA_LEVEL value, not scaled by EXTRA_SCALE; -1 when the extra is missing.
            mBatteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            // Charging and full map to 1; discharging, not charging and unknown all map to 0.
            if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
                setBatteryListenerStatus(1);
            } else {
                setBatteryListenerStatus(0);
            }
            INTLLog.d("battery level = " + mBatteryLevel + ", battery status = " + mBatteryState);
        }
    };

    /**
     * Start listening for battery status changes
     * @param context context
     */
    public static void startBatteryListener(Context context) {
        if (context == null) {
            INTLLog.d( "startBatteryListener context is null");
            return;
        }
        if (sIsRegister) {
            INTLLog.d("startBatteryListener BroadcastReceiver registered");
            return;
        }
        try {
            Context appContext = context.getApplicationContext();
            // ACTION_BATTERY_CHANGED is sticky, so the current battery state reaches the receiver
            // right after registering. Using the application context keeps the registration
            // independent of the caller's activity lifetime.
            appContext.registerReceiver(sReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            sIsRegister = true;
        } catch (Exception e) {
            INTLLog.e("BatteryListener startBatteryListener: " + e.getMessage());
        }
    }

    /**
     * Get the battery power value
     *
     * @return int battery power
     */
    public static int getBatteryListenerLevel() {
        return mBatteryLevel;
    }

    /**
     * Get the battery charging status 0: discharge, 1: charge
     *
     * @return int charging status
     */
    public static int getBatteryListenerStatus() {
        return mBatteryState;
    }

    private static void setBatteryListenerStatus(int state) {
        mBatteryState = state;
    }

    /**
     * Unregister Receiver
     *
     * @param context context
     */
    public static void stopBatteryListener(Context context) {
        if (context == null) {
            INTLLog.d("unregisterReceiver context is null");
            return;
        }
        if (!sIsRegister) {
            INTLLog.d( "BroadcastReceiver unregistered");
            return;
        }

        try {
            // Unregisters from the application context, which is where start registered it, so any
            // context from the same app works here.
            context.getApplicationContext().unregisterReceiver(sReceiver);
            sIsRegister = false;
        } catch (Exception e) {
            INTLLog.e("BatteryListener unregisterReceiver: " + e.getMessage());
        }
    }
}
