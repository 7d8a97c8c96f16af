package com.fenvitix.api.deeplink;

import com.fenvitix.foundation.INTLLog;

/**
 * Deep links the app receives, handed to the core, which passes them on to the game.
 */
public class INTLDeepLink {

    /**
     * A link the app was opened or resumed with.
     */
    public static void receive(String url) {
        receive(url, "", false, "");
    }

    /**
     * A link from an attribution channel (AppsFlyer, Facebook, Firebase), deferred when it was
     * kept for the first start after install.
     */
    public static void receive(String url, String channel, boolean isDeferred, String extraJson) {
        INTLLog.i("deeplink receive url : " + url + ", channel : " + channel + ", deferred : " + isDeferred
                + ", extra : " + extraJson);
        nativeReceive(url, channel, isDeferred, extraJson);
    }

    private static native void nativeReceive(String url, String channel, boolean isDeferred, String extraJson);
}
