package com.fenvitix.api.webview;

import com.fenvitix.foundation.INTLLog;

/**
 * In-app web view facade.
 */
public class INTLWebView {

    /**
     * Opens url in the web view screen; optionsJson carries the caller's options (sequence,
     * method and observer ids, ...).
     */
    public static void openUrl(String url, int screenType, boolean isFullScreen, boolean isUseURLEncode,
                               boolean isBrowser, String optionsJson) {
        INTLLog.i("openUrl : " + url + ", options : " + optionsJson);
    }
}
