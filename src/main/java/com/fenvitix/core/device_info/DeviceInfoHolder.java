/*
 * Logs the device's maker, model, Android release, API level, screen size in pixels from the
 * activity's resources, and default locale. Nothing is stored, and the single instance exists from
 * class load.
 */
package com.fenvitix.core.device_info;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import com.fenvitix.foundation.INTLLog;

import java.util.Locale;

/**
 * Device facts the SDK reports with its calls, gathered once the game activity exists.
 */
public class DeviceInfoHolder {
    private static final DeviceInfoHolder sInstance = new DeviceInfoHolder();

    public static DeviceInfoHolder GetInstance() {
        return sInstance;
    }

    /**
     * activity must be non-null, and each call logs again.
     */
    public void Initialize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        INTLLog.i("device : " + Build.MANUFACTURER + " " + Build.MODEL + ", android " + Build.VERSION.RELEASE
                + " (api " + Build.VERSION.SDK_INT + "), screen " + metrics.widthPixels + "x" + metrics.heightPixels
                + ", locale " + Locale.getDefault());
    }
}
