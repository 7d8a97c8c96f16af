/*
 * Bridges the SDK's analytics interface to the AppsFlyer library. init reads keys and flags from
 * INTLConfig, configures the shared AppsFlyerLib singleton, registers the deep-link and push-token
 * listeners, then starts tracking and logs a "channel_start" event. Event and revenue reports
 * merge the caller's params with an "xwid" value from IT.getUUId() and pass them to logEvent.
 * Login and logout keep AppsFlyer's customer user id in step with the signed-in openid. A found
 * deep link is remapped into JSON with normalized keys, forwarded to INTLDeepLink when deferred,
 * delivered through a plugin callback and reported back as a "UADeeplink" event.
 */
package com.fenvitix.analytics;

import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.analytics.INTLAnalytics;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.api.deeplink.INTLDeepLink;
import com.fenvitix.api.extend.INTLExtendResult;
import com.fenvitix.core.analytics.AnalyticsInterface;
import com.fenvitix.core.interfaces.INewToken;
import com.fenvitix.core.push.PushTokenManager;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implementing INewToken lets PushTokenManager hand new push tokens to onNewToken, which registers
 * them as the AppsFlyer uninstall token.
 */
public class AppsFlyerAnalytics implements AnalyticsInterface, INewToken {
    public static final String INTL_APPSFLYER_CHANNEL = "AppsFlyer";
    /**
     * Set to true near the end of init's configuration and never reset here; appsFlyerStart does
     * nothing while it is false.
     */
    public static boolean isInitialized = false;
    /**
     * Keys looked up through INTLConfig.getConfig during init; an absent key falls back to the
     * default given at each call ("" or false).
     */
    private static final String INTL_APPSFLYER_KEY = "APPSFLYER_APP_KEY_ANDROID";
    private static final String INTL_APPSFLYER_ANONYMIZE_USER = "APPSFLYER_ANONYMIZE_USER_ENABLE";
    private static final String INTL_FIREBASE_SENDER_ID   = "FIREBASE_SENDER_ID";
    private static final String INTL_APPSFLYER_APP_ANDROID_ID_ENABLE = "APPSFLYER_APP_ANDROID_ID_ENABLE";

    private static final String INTL_AF_INVITE_ONELINK_ID_ANDROID = "APPSFLYER_APP_INVITE_ONELINK_ID_ANDROID";

    /**
     * Plugin name passed to IT.reportPlugin; the debug constant below is the name IT.getDebugMode
     * uses to decide whether AppsFlyer debug logging is on.
     */
    private static final String INTL_APPSFLYER_Plugin = "INTLAppsFlyer";
    private static final String INTL_APPSFLYER_DEBUG = "AppsFlyer";


    /**
     * Order matters: the library is configured first, then isInitialized is set, the deep-link and
     * token listeners are attached, and only then is tracking started and "channel_start" logged.
     */
    @Override
    public void init() {
        INTLLog.i("AppsFlyerStat init...");
        boolean isDebug = IT.getDebugMode(INTL_APPSFLYER_DEBUG, false);
        String key = INTLConfig.getConfig(INTL_APPSFLYER_KEY, "");

        // Attribution callbacks only write their data or error text to logcat; nothing else reads
        // the values.
        AppsFlyerConversionListener listener = new AppsFlyerConversionListener() {

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
            }
        };

        AppsFlyerLib.getInstance().init(key , listener, INTLSDK.getActivity().getApplication());
        AppsFlyerLib.getInstance().setDebugLog(isDebug);
        // Until onLoginNotify runs, the customer user id comes from getOpenId, which is "" when
        // nobody is logged in yet.
        AppsFlyerLib.getInstance().setCustomerUserId(getOpenId());
        boolean anonymizeUser = INTLConfig.getConfig(INTL_APPSFLYER_ANONYMIZE_USER, false);
        AppsFlyerLib.getInstance().anonymizeUser(anonymizeUser);

        INTLLog.i("don't collect android id by default");
        // Android ID collection is switched off here without consulting any config flag.
        AppsFlyerLib.getInstance().setCollectAndroidID(false);

        String sender_id = INTLConfig.getConfig(INTL_FIREBASE_SENDER_ID, "");
        // A configured sender id is registered as the uninstall token at startup; onNewToken later
        // replaces it with real push tokens.
        if(EmptyUtils.isNonEmpty(sender_id)){
            INTLLog.i("firebase sender id is " + sender_id);
            AppsFlyerLib.getInstance().updateServerUninstallToken(INTLSDK.getActivity(), sender_id);
        }else{
            INTLLog.i("firebase sender id is empty");
        }
        AppsFlyerLib.getInstance().setCollectIMEI(false);
        // Must be set before appsFlyerStart, which returns without starting while the flag is
        // false.
        isInitialized = true;

        String inviteId = INTLConfig.getConfig(INTL_AF_INVITE_ONELINK_ID_ANDROID, "");

        AppsFlyerLib.getInstance().setAppInviteOneLink(inviteId);

        // Both listeners are attached before appsFlyerStart so they are in place when tracking
        // begins.
        subscribeForDeepLink();

        PushTokenManager.getInstance().addTokenListener(this);

        String afsdkVersion = AppsFlyerLib.getInstance().getSdkVersion();
        INTLLog.i("appsflyer version is : "+ afsdkVersion);
        appsFlyerStart();
        IT.reportPlugin(INTL_APPSFLYER_Plugin, "1.23.00.601", "AppsFlyer", afsdkVersion, "");
        // Null params mean the event carries only the generated "xwid" value.
        reportEvent(IT.createSequenceId(), "channel_start", null, "");
    }

    /**
     * Posts the start call to the UI thread. The runnable returns when the library reports itself
     * stopped, so a stop requested through setCollectionStop is not undone by a later start.
     */
    private void appsFlyerStart() {
        if(isInitialized){
            INTLLog.i("AppsFlyer initialized");
            if (null != INTLSDK.getActivity()) {
                try {
                    INTLSDK.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(AppsFlyerLib.getInstance().isStopped()){
                                return;
                            }
                            //appsflyer start for track
                            AppsFlyerLib.getInstance().start(INTLSDK.getActivity().getApplication());
                        }
                    });
                } catch (Exception e) {
                    INTLLog.e("appsflyer start tracking error, message : " + e.getMessage());
                }
            } else {
                // Reached when no activity is available, so tracking is never started in that
                // case.
                INTLLog.e("must execute INTLSDK.initialize() first !!!");
            }
        }
    }

    /**
     * Builds the value map with "xwid" first and then every caller param, so a caller key named
     * "xwid" overwrites the generated value; null params send "xwid" alone.
     */
    @Override
    public void reportEvent(String seqID, String eventName, HashMap<String, String> params, String extraJson) {
        // 调用对应SDK接口上报事件
        INTLLog.i("[" + seqID + "] reportEvent eventName : " + eventName + ", params : " + (null == params ? "NULL" : params.toString()) + " extraJson : " + extraJson);
        HashMap<String, Object> eventValues = new HashMap<>();

        String xWid = IT.getUUId();
        eventValues.put("xwid", xWid);
        INTLLog.i("[ seqID=" + seqID + " ] xwid=" + xWid);

        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                eventValues.put(entry.getKey(), entry.getValue());
            }
        }



        AppsFlyerLib.getInstance().logEvent(INTLSDK.getActivity().getApplicationContext(), eventName, eventValues);
    }


    @Override
    public String getUAID() {
        INTLLog.i("Appsflyer getUAID");
        return AppsFlyerLib.getInstance().getAppsFlyerUID(INTLSDK.getActivity().getApplicationContext());
    }

    /**
     * The customer user id is updated on every login, but the event is sent only when
     * ANALYTICS_AUTH_REPORT_ENABLE in the "INTL" section is true. first_login_ equal to 1 gives
     * "af_complete_registration"; any other value, such as 0, gives "af_login".
     */
    @Override
    public void onLoginNotify(INTLAuthResult authResult) {
        String openId = authResult.openid_;
        INTLLog.i("onLoginNotify, authResult : " + authResult);
        AppsFlyerLib.getInstance().setCustomerUserId(openId);
        if (!INTLConfig.getBool("ANALYTICS_AUTH_REPORT_ENABLE", false, "INTL")) {
            INTLLog.i("ANALYTICS_AUTH_REPORT_ENABLE is false");
            return;
        }
        String authEvent;
        if (authResult.first_login_ == 1) {
            authEvent = "af_complete_registration";
        } else {
            authEvent = "af_login";
        }
        INTLLog.i("first_login_ : " + authResult.first_login_ + ", authEvent : " + authEvent);
        HashMap<String, String> params = new HashMap<>();
        // Firebase ids are added only when non-empty; method_id is always sent, as a string
        // (method_id_ 5 becomes "5").
        String firebaseInstanceID = INTLAnalytics.getInstanceID("Firebase");
        if (!EmptyUtils.isEmpty(firebaseInstanceID)) {
            params.put("firebase_app_instance_id", firebaseInstanceID);
        }
        String firebaseInstallationID = INTLAnalytics.getInstallationID("Firebase");
        if (!EmptyUtils.isEmpty(firebaseInstallationID)) {
            params.put("firebase_installations_id", firebaseInstallationID);
        }
        params.put("method_id", String.valueOf(authResult.method_id_));
        // Goes through reportEvent, so the generated "xwid" is added to these params.
        reportEvent("", authEvent, params, null );
    }

    @Override
    public void onLogoutNotify() {
        INTLLog.i("onLogoutNotify");
        // Null clears the customer user id set at init or login.
        AppsFlyerLib.getInstance().setCustomerUserId(null);
    }

    // appsflyer上报获得收益的类型
    @Override
    public void reportRevenue(String seqID, String eventName, String currencyType, String amount, HashMap<String, String> params, String extraJson) {
        // 调用对应SDK接口上报事件
        INTLLog.i("[" + seqID + "] reportRevenue eventName : " + eventName + ", params : " + (null == params ? "NULL" : params.toString()) + " extraJson : " + extraJson);

        // Same merge as reportEvent: "xwid" first, then the caller params.
        HashMap<String, Object> eventValues = new HashMap<>();

        String xWid = IT.getUUId();
        eventValues.put("xwid", xWid);
        INTLLog.i("[ seqID=" + seqID + " ] xwid=" + xWid);

        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                eventValues.put(entry.getKey(), entry.getValue());
            }
        }

        // Revenue and currency are put after the params, so they override same-named params; the
        // amount stays the string given, e.g. "4.99".
        eventValues.put("af_revenue", amount);//金额

        eventValues.put("af_currency", currencyType); //货币的类型


        // Unlike reportEvent, the activity itself is passed as the context.
        AppsFlyerLib.getInstance().logEvent(INTLSDK.getActivity(), eventName, eventValues);
    }

    /**
     * Returns the current auth result's openid, or "" when there is no auth result or its openid
     * is empty, so the result is never null.
     */
    private String getOpenId() {
        String openId = null;
        INTLAuthResult authResult = INTLAuth.getAuthResult();
        if (authResult != null && EmptyUtils.isNonEmpty(authResult.openid_)) {
            openId = authResult.openid_;
        }
        return openId == null ? "" : openId;
    }

    /**
     * Each new push token replaces the uninstall token; the token is dropped when no activity is
     * available.
     */
    @Override
    public void onNewToken(String token) {
        if(INTLSDK.getActivity()==null){
            INTLLog.w("INTLSDK.getActivity() is null");
            return;
        }
        INTLLog.i("token:" + token);
        AppsFlyerLib.getInstance().updateServerUninstallToken(INTLSDK.getActivity(), token);
    }

    /**
     * true stops the library, and appsFlyerStart then skips its start because isStopped() reports
     * true.
     */
    public void setCollectionStop(boolean stop) {
        INTLLog.i("setCollectionStop:" + stop);
        AppsFlyerLib.getInstance().stop(stop, INTLSDK.getActivity().getApplicationContext());
    }

    /**
     * NOT_FOUND and ERROR results are logged and end the callback; only FOUND results are logged
     * in detail and passed to sendDeepLinkResult.
     */
    private void subscribeForDeepLink(){
        AppsFlyerLib.getInstance().subscribeForDeepLink(new DeepLinkListener() {

            @Override
            public void onDeepLinking(DeepLinkResult deepLinkResult) {
                DeepLinkResult.Status dlStatus = deepLinkResult.getStatus();
                if (dlStatus == DeepLinkResult.Status.FOUND) {
                    INTLLog.i("Deep link found");
                }
                else if (dlStatus == DeepLinkResult.Status.NOT_FOUND) {
                    INTLLog.i("Deep link not found");
                    return;
                }
                else {
                    // dlStatus == DeepLinkResult.Status.ERROR
                    DeepLinkResult.Error dlError = deepLinkResult.getError();
                    INTLLog.i("There was an error getting Deep Link data: " + dlError.toString());
                    return;
                }

                DeepLink deepLinkObj = deepLinkResult.getDeepLink();

                // A null deep link makes toString throw, and the catch ends the callback before
                // anything is forwarded.
                try {
                    INTLLog.i("The DeepLink data is: " + deepLinkObj.toString());
                }
                catch (Exception e) {
                    INTLLog.i("DeepLink data came back null");
                    return;
                }

                if (Boolean.TRUE.equals(deepLinkObj.isDeferred())) {
                    INTLLog.i("This is a deferred deep link");
                }
                else {
                    INTLLog.i("This is a direct deep link");
                }

                // A missing deep-link value is only logged; processing still continues to
                // sendDeepLinkResult.
                try {
                    String deepLinkStr = deepLinkObj.getDeepLinkValue();
                    INTLLog.i("The DeepLink will route to: " + deepLinkStr);
                }
                catch (Exception e) {
                    INTLLog.i("Deep Link Value was not found in DeepLink data");
                }

                sendDeepLinkResult(deepLinkResult);
            }
        });
    }

    /**
     * Re-checks FOUND and a non-null deep link, since it reads both directly.
     */
    private void sendDeepLinkResult(DeepLinkResult deepLinkResult) {
        if (deepLinkResult.getStatus() == DeepLinkResult.Status.FOUND){
            DeepLink deepLinkObj = deepLinkResult.getDeepLink();
            if(null == deepLinkObj){
                return;
            }

            // Starts at 12 and becomes 11 for a deferred link; it is stored as the string "12" or
            // "11".
            int isDeferred = 12;
            if (Boolean.TRUE.equals(deepLinkObj.isDeferred())) {
                isDeferred = 11;
            }

            JSONObject deepLinkJson = deepLinkObj.getClickEvent();
            try {
                JSONObject afJson = new JSONObject();
                Iterator<String> keys = deepLinkJson.keys();
                while (keys.hasNext()){
                    String key = keys.next();
                    // Keys are matched case-insensitively and renamed: "AF_Channel" lowercases to
                    // "af_channel" and becomes "Channel", "campaign" becomes "Campaign",
                    // "campaign_id" becomes "CampaignID"; other keys keep their original spelling,
                    // and every value is stored as a string through optString.
                    String afKey = key;
                    String keyLower = key.toLowerCase();
                    if ("channel".equals(keyLower) || "af_channel".equals(keyLower)){
                        afKey = "Channel";
                    }else if ("campaign".equals(keyLower)){
                        afKey = "Campaign";
                    }else if ("campaign_id".equals(keyLower)){
                        afKey = "CampaignID";
                    }
                    afJson.put(afKey, deepLinkJson.optString(key));
                }
                afJson.put("is_deferred",String.valueOf(isDeferred));
                // Put after the loop, so the deep link's own campaign id replaces any "CampaignID"
                // mapped from the click event.
                afJson.put("CampaignID", deepLinkObj.getCampaignId());
                afJson.put("Deeplink_result", "13");
                // Only deferred links go to INTLDeepLink; direct links reach only the plugin
                // callback and the report below.
                if (Boolean.TRUE.equals(deepLinkObj.isDeferred())) {
                    INTLDeepLink.receive(deepLinkObj.getStringValue("link"), "AppsFlyer", Boolean.TRUE.equals(deepLinkObj.isDeferred()), deepLinkObj.getClickEvent().toString());
                }
                INTLExtendResult extendResult = new INTLExtendResult(1301, 0, "AppsFlyer", "onDeepLinkResult");
                extendResult.ret_msg_ = "success";
                // The callback carries the raw click-event JSON, not the remapped afJson.
                extendResult.extra_json_ = deepLinkJson.toString();

                IT.onPluginRetCallback(1301, extendResult, IT.createSequenceId());

                reportDeepLinkResult(afJson);
            }catch (Exception e){
                INTLLog.i("Error happened when getting deeplink result, message:" + e.getMessage());
            }
        }
    }

    /**
     * Copies each key into a String map via optString and reports it as "UADeeplink"; a null JSON
     * object sends nothing.
     */
    private void reportDeepLinkResult(JSONObject deepLinkJson){
        if(deepLinkJson != null){
            HashMap<String, String> params = new HashMap<>(deepLinkJson.length());
            Iterator<String> keys = deepLinkJson.keys();
            while (keys.hasNext()){
                String key = keys.next();
                String value = deepLinkJson.optString(key);
                params.put(key, value);
            }
            INTLSDK.Analytics.reportAFDeepLinkEvent("UADeeplink", params , "");
        }
    }
}
