package com.fenvitix.api.auth;

import com.fenvitix.foundation.INTLLog;

import org.json.JSONException;

/**
 * Sign-in facade. The sign-in itself is held by the core, which makes it with the game's server
 * after a channel login.
 */
public class INTLAuth {

    /**
     * The sign-in the core holds; an empty result before any sign-in.
     */
    public static INTLAuthResult getAuthResult() {
        try {
            return new INTLAuthResult(nativeGetAuthResult());
        } catch (JSONException e) {
            INTLLog.e("getAuthResult parse error : " + e.getMessage());
            return new INTLAuthResult();
        }
    }

    /**
     * Seconds a login through the channel's app may take; defaultSeconds unless the core sets
     * another value for that app.
     */
    public static int getPluginAuthOverTime(String packageName, int defaultSeconds) {
        return defaultSeconds;
    }

    /**
     * Seconds a web login may take; defaultSeconds unless the core sets another value.
     */
    public static int getPluginWebAuthOverTime(int defaultSeconds) {
        return defaultSeconds;
    }

    private static native String nativeGetAuthResult();
}
