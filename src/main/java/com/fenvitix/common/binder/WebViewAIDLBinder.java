/*
 * Serves the WebViewAIDL binder interface. The remote side sends log lines, which are routed to
 * INTLLog by level, and reads config values by key. Both methods catch exceptions, so none is
 * thrown back across the binder.
 */
package com.fenvitix.common.binder;

import android.os.RemoteException;

import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.webview.WebViewAIDL;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class WebViewAIDLBinder extends WebViewAIDL.Stub {

    /**
     * Source-only holder for the integer levels that the remote side passes to writeLog.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface LOG_LEVEL {
        int DEBUG = 1;
        int INFO = 2;
        int WARN = 3;
        int ERROR = 4;
    }

    @Override
    public void writeLog(int level, String message) throws RemoteException {
        try {
            if(message == null || message.trim().length() == 0) {
                return;
            }

            // Levels outside 1 to 4 match no case, so the message is dropped silently.
            switch (level) {
                case LOG_LEVEL.DEBUG:
                    INTLLog.d(message);
                    break;
                case LOG_LEVEL.INFO:
                    INTLLog.i(message);
                    break;
                case LOG_LEVEL.WARN:
                    INTLLog.w(message);
                    break;
                case LOG_LEVEL.ERROR:
                    INTLLog.e(message);
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public String getConfig(String key) {
        try {
            // A missing key yields the empty-string default, and any exception also returns the
            // empty string.
            return INTLConfig.getConfig(key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
