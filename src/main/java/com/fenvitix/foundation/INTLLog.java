/*
 * Static logging front for the SDK. Every level writes through android.util.Log under the shared
 * INTLSDK tag, so filtering logcat on that one tag shows all SDK output.
 */
package com.fenvitix.foundation;

import android.app.Activity;
import android.util.Log;

/**
 * The SDK's log, written to android.util.Log under one tag.
 */
public class INTLLog {
    private static final String TAG = "INTLSDK";
    private static Activity mActivity;

    public static void setActivity(Activity activity) {
        mActivity = activity;
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
