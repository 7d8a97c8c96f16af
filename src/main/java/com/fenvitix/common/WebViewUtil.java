package com.fenvitix.common;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;

/**
 * Starts and stops the web view's keep-alive service.
 */
public class WebViewUtil {

    public static void startKeepAliveService(Context context) {
        Intent intent = new Intent(context, WebViewKeepAliveService.class);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            INTLLog.e("start web view keep alive service failed : " + e.getMessage());
        }
    }

    /**
     * Called when the web view has closed (or failed), in the app's process, where the SDK has its
     * activity.
     */
    public static void stopKeepAliveService() {
        Context context = INTLSDK.getActivity();
        if (context == null) {
            INTLLog.e("stopKeepAliveService : no context");
            return;
        }
        INTLLog.i("stopKeepAliveService");
        context.stopService(new Intent(context, WebViewKeepAliveService.class));
    }
}
