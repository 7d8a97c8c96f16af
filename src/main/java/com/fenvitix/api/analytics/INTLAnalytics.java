package com.fenvitix.api.analytics;

import com.fenvitix.core.analytics.AnalyticsInterface;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.INTLModules;
import com.fenvitix.tools.IT;

import java.util.HashMap;

/**
 * API facade that one of INTLSDK's nested classes extends. Each call goes to the analytics
 * plug-in of a channel (com.fenvitix.analytics.<channel>Analytics), got through INTLModules as
 * the core gets it.
 */
public class INTLAnalytics {
    private static final String ANALYTICS_CLASS_FORMAT = "com.fenvitix.analytics.%sAnalytics";
    private static final String APPSFLYER_CHANNEL = "AppsFlyer";

    /**
     * The channel's instance id (e.g. Firebase's app instance id); "" when the channel's plug-in
     * has none.
     */
    public static String getInstanceID(String channel) {
        return askChannel(channel, "getInstanceID");
    }

    /**
     * The channel's installation id (e.g. Firebase Installations' id); "" when the channel's
     * plug-in has none.
     */
    public static String getInstallationID(String channel) {
        return askChannel(channel, "getInstallationID");
    }

    /**
     * Reports an attribution deep link event (e.g. "UADeeplink") through the AppsFlyer plug-in.
     */
    public static void reportAFDeepLinkEvent(String eventName, HashMap<String, String> params, String extraJson) {
        AnalyticsInterface appsFlyer = getChannel(APPSFLYER_CHANNEL);
        if (appsFlyer == null) {
            INTLLog.e("reportAFDeepLinkEvent " + eventName + " : no AppsFlyer analytics");
            return;
        }
        appsFlyer.reportEvent(IT.createSequenceId(), eventName, params, extraJson);
    }

    private static AnalyticsInterface getChannel(String channel) {
        return INTLModules.getInstance().getChannelInstance(AnalyticsInterface.class,
                String.format(ANALYTICS_CLASS_FORMAT, channel));
    }

    /**
     * The plug-in answers through its public method of that name taking a sequence id.
     */
    private static String askChannel(String channel, String method) {
        String seqId = IT.createSequenceId();
        AnalyticsInterface analytics = getChannel(channel);
        String id = null;
        if (analytics != null) {
            try {
                id = (String) analytics.getClass().getMethod(method, String.class).invoke(analytics, seqId);
            } catch (Exception e) {
                INTLLog.e("[ " + seqId + " ] " + channel + " " + method + " error : " + (e.getCause() != null ? e.getCause() : e));
            }
        }
        INTLLog.i("[ " + seqId + " ] " + channel + " " + method + " : " + id);
        return id == null ? "" : id;
    }
}
