/*
 * Reports the plugin once a host activity exists and supplies a version string for the channel. No
 * Twitter library is called: getSDKVersion returns the host app's own versionName from the package
 * manager.
 */
package com.fenvitix.common;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

public class TwitterUtil {
    public static final String TWITTER_PLUGIN = "INTLTwitter";
    public static final String TWITTER_CHANNEL = "INTLTwitter";

    public static final String TWITTER_PACKAGE_NAME = "com.twitter.android";

    public static void initialize(String sequenceId) {
        // Without an activity only a warning is logged and IT.reportPlugin is not called.
        if (null != INTLSDK.getActivity()){
            IT.reportPlugin(TWITTER_PLUGIN, "1.23.00.601", "", "", sequenceId);
        } else {
            INTLLog.w("[ " + sequenceId +"] must execute INTLSDK.initialize() first !!!");
        }
    }

    public static String getSDKVersion(final String sequenceId) {
        String sdkVersion = "";
        try {
            // Looks up the package info of the running app itself; if the lookup fails, the empty
            // string is returned.
            PackageInfo packageInfo = INTLSDK.getActivity().getPackageManager()
                .getPackageInfo(INTLSDK.getActivity().getPackageName(), PackageManager.GET_SIGNATURES);
            sdkVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        INTLLog.e("[ " + sequenceId + " ] sdkVersion : sdkVersion" + sdkVersion);

        return sdkVersion;
    }

}
