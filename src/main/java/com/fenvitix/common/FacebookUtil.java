/*
 * Sets up the Facebook SDK once a host activity exists. The app id comes from config, and the SDK
 * is initialized against the application context. Debug and app-event logging are then applied,
 * and the plugin is reported through IT.reportPlugin. getSDKVersion only reads and logs the SDK's
 * version.
 */
package com.fenvitix.common;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

public class FacebookUtil {
    public static final String FACEBOOK_CHANNEL = "Facebook";
    public static final int FACEBOOK_CHANNELID = 4;

    // INTLFacebook plugin ID
    public static final String FACEBOOK_PLUGIN = "INTLFacebook";

    // Facebook app package name
    public static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";

    // Config key of the Facebook app ID
    public static final String FACEBOOK_APP_ID = "FACEBOOK_APP_ID";

    /**
     * Without an activity from INTLSDK nothing is set up and only a warning is logged, so
     * INTLSDK.initialize must run first.
     */
    public static void initialize(String sequenceId) {
        if (null != INTLSDK.getActivity()) {
            if (!FacebookSdk.isInitialized()) {
                String facebookAppId = INTLConfig.getConfig(FACEBOOK_APP_ID, "");
                INTLLog.i("[ " + sequenceId + " ] facebook app id : " + facebookAppId);
                // The id has to be set before sdkInitialize is called; a missing FACEBOOK_APP_ID
                // key yields an empty id.
                FacebookSdk.setApplicationId(facebookAppId);
                FacebookSdk.sdkInitialize(INTLSDK.getActivity().getApplicationContext());
            } else {
                INTLLog.w("[ " + sequenceId + " ] Facebook has init, not need to init again");
            }

            // Runs on every call, including when the SDK was already initialized earlier.
            FacebookSdk.setIsDebugEnabled(IT.getDebugMode(FACEBOOK_CHANNEL, false));
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);

            IT.reportPlugin(FacebookUtil.FACEBOOK_PLUGIN, "1.23.00.601", FacebookUtil.FACEBOOK_CHANNEL, FacebookSdk.getSdkVersion(), sequenceId);

        } else {
            INTLLog.w("[ " + sequenceId + "] must execute INTLSDK.initialize() first !!!");
        }
    }

    public static String getSDKVersion(final String sequenceId) {
        String sdkVersion = FacebookSdk.getSdkVersion();
        INTLLog.e("[ " + sequenceId + " ] sdkVersion : " + sdkVersion);
        return sdkVersion;
    }

}
