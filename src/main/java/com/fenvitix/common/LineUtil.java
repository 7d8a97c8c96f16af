/*
 * Builds a shared LINE API client from the LINE_CHANNEL_ID config value, reports the plugin, and
 * answers version and config queries. initialize needs INTLSDK.initialize to have run. The client
 * lives in the static lineApiClient and is built at most once; it stays null when the channel id
 * is empty.
 */
package com.fenvitix.common;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;

public class LineUtil {
    public static final String INTL_LINE_PLUGIN = "INTLLine";

    public static final String INTL_LINE_CHANNEL = "Line";
    public static final int INTL_LINE_CHANNELID = 14;
    public static final String LINE_CHANNEL_APPID = "LINE_CHANNEL_ID";

    public static final String LINE_PACKAGE_NAME = "jp.naver.line.android";
    /**
     * Null until initialize runs with a non-empty channel id; once set, initialize never rebuilds
     * it.
     */
    public static LineApiClient lineApiClient;

    public static final String LINE_CHECK_SDK_VERSION_ENABLE = "LINE_CHECK_SDK_VERSION_ENABLE";

    public static String getLineChannelID() {
        return INTLConfig.getConfig(LINE_CHANNEL_APPID, "");
    }

    /**
     * Defaults to true when LINE_CHECK_SDK_VERSION_ENABLE is absent from config.
     */
    public static boolean checkSDKVersionIsEnable() {
        return INTLConfig.getConfig(LINE_CHECK_SDK_VERSION_ENABLE, true);
    }

    /**
     * Returns a fixed version string; no SDK call is made.
     */
    public static String getLineSDKVersion(String sequenceId) {
        String sdkVersion = "";
        try {
            sdkVersion = "5.6.2";
        } catch (Exception e) {
            INTLLog.e("[ " + sequenceId + " ] catch exception : " + e.getMessage());
        }
        return sdkVersion;
    }

    public static void initialize(final String sequenceId) {
        if (INTLSDK.getActivity() == null) {
            INTLLog.e("[ " + sequenceId + " ]must execute INTLSDK.initialize() first !!!");
            return;
        }
        // The do-while(false) is a breakable block. Each break skips client creation but still
        // reaches the plugin report below, so the report happens whether the client already
        // exists, is built now, or the id is missing.
        do {
            if (null != lineApiClient) {
                break;
            }

            if (EmptyUtils.isEmpty(getLineChannelID())) {
                INTLLog.i("[ " + sequenceId + " ] config LINE_CHANNEL_ID is empty !");
                break;
            }

            INTLLog.i("[ " + sequenceId + " ] LINE_CHANNEL_ID is " + getLineChannelID());

            lineApiClient = new LineApiClientBuilder(INTLSDK.getActivity(), getLineChannelID()).build();

        } while (false);

        IT.reportPlugin(LineUtil.INTL_LINE_PLUGIN, "1.23.00.601", LineUtil.INTL_LINE_CHANNEL, getLineSDKVersion(sequenceId), sequenceId);
    }

    public static String getSDKVersion(String sequenceId) {
        String lineSdkVersion = getLineSDKVersion(sequenceId);
        INTLLog.e("[ " + sequenceId + " ] sdkVersion : " + lineSdkVersion);
        return lineSdkVersion;
    }
}
