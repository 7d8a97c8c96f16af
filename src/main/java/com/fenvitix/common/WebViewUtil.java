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
    private static Context sContext;

    public static void startKeepAliveService(Context context) {
        sContext = context.getApplicationContext();
        Intent intent = new Intent(sContext, WebViewKeepAliveService.class);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                sContext.startForegroundService(intent);
            } else {
                sContext.startService(intent);
            }
        } catch (Exception e) {
            INTLLog.e("start web view keep alive service failed : " + e.getMessage());
        }
    }

    /**
     * Called when the web view has closed (or failed); the context is the one the service was
     * started with, else the SDK's activity.
     */
    public static void stopKeepAliveService() {
        Context context = sContext != null ? sContext : INTLSDK.getActivity();
        if (context == null) {
            INTLLog.e("stopKeepAliveService : no context");
            return;
        }
        INTLLog.i("stopKeepAliveService");
        context.stopService(new Intent(context, WebViewKeepAliveService.class));
    }
}
