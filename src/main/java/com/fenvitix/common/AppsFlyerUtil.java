/*
 * Reads the AppsFlyer SDK version from the library singleton, logs it with the caller's sequence
 * id and returns it; also holds one event-name constant.
 */
package com.fenvitix.common;

import com.appsflyer.AppsFlyerLib;
import com.fenvitix.foundation.INTLLog;

public class AppsFlyerUtil {

    public static final String AF_DEEP_LINK_EVENT_NAME = "UADeeplink";

    public static String getSDKVersion(final String sequenceId) {
        String sdkVersion = AppsFlyerLib.getInstance().getSdkVersion();
        INTLLog.e("[ " + sequenceId + " ] sdkVersion : " + sdkVersion);
        return sdkVersion;
    }
}
