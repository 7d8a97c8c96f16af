package com.fenvitix.foundation;

import android.app.Activity;

import com.fenvitix.api.config.INTLConfig;

/**
 * Tells whether the SDK's native core is to be loaded and whether it is.
 */
public class NDKHelper {
    private static Activity mActivity;

    public static void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * The core ships with the app, so it is always to be loaded.
     */
    public static boolean loadSO() {
        return true;
    }

    /**
     * True once the core's native methods are bound.
     */
    public static boolean checkSOLoaded() {
        try {
            INTLConfig.getConfig("", "", INTLConfig.PROJECT_INTL);
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }
}
