/*
 * Stand-in for AppsFlyer's AppsFlyerLib (af-android-sdk), an attribution service that is not
 * rebuilt here. It keeps the settings and records the events it is given; its uid is made once
 * per install and kept in the app's preferences. start() answers the listeners from the install:
 * the conversion data tell whether this is the first start and carry the parameters of the link
 * the user clicked before installing (the store's install referrer, which the host gives through
 * setInstallReferrerLink); on that first start the deep-link listener gets that link as a deferred
 * deep link, otherwise NOT_FOUND. Without a dev key both listeners get an error.
 */
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
    private static final String SDK_VERSION = "6.12.2";
    private static final String PREFS = "appsflyer-data";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private static String sInstallReferrerLink;

    public String devKey;
    public String customerUserId;
    public String uninstallToken;
    public String inviteOneLink;
    public boolean debugLog;
    public boolean anonymizeUser;
    public boolean collectAndroidId = true;
    public boolean collectImei = true;
    public boolean started;
    /** Logged events, in order: name and values. */
    public final List<Map.Entry<String, Map<String, Object>>> loggedEvents = new ArrayList<>();

    private AppsFlyerConversionListener mConversionListener;
    private DeepLinkListener mDeepLinkListener;
    private boolean mStopped;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /** The host's (store's) part: the link clicked before this install, null for none. */
    public static void setInstallReferrerLink(String link) {
        sInstallReferrerLink = link;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        mConversionListener = listener;
        return this;
    }

    public void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void anonymizeUser(boolean anonymize) {
        anonymizeUser = anonymize;
    }

    public void setCollectAndroidID(boolean collect) {
        collectAndroidId = collect;
    }

    public void setCollectIMEI(boolean collect) {
        collectImei = collect;
    }

    public void setAppInviteOneLink(String oneLinkId) {
        inviteOneLink = oneLinkId;
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public void subscribeForDeepLink(DeepLinkListener listener) {
        mDeepLinkListener = listener;
    }

    public boolean isStopped() {
        return mStopped;
    }

    public void stop(boolean stop, Context context) {
        mStopped = stop;
    }

    public void start(Context context) {
        started = true;
        if (devKey == null || devKey.isEmpty()) {
            if (mConversionListener != null) {
                mConversionListener.onConversionDataFail("dev key is empty");
            }
            if (mDeepLinkListener != null) {
                mDeepLinkListener.onDeepLinking(new DeepLinkResult(null, DeepLinkResult.Error.NO_DEV_KEY));
            }
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        boolean firstLaunch = !prefs.getBoolean("launched", false);
        prefs.edit().putBoolean("launched", true).apply();
        String link = firstLaunch ? sInstallReferrerLink : null;
        JSONObject clickEvent = new JSONObject();
        Map<String, Object> conversionData = new HashMap<>();
        try {
            if (link != null) {
                Uri uri = Uri.parse(link);
                for (String name : uri.getQueryParameterNames()) {
                    clickEvent.put(name, uri.getQueryParameter(name));
                    conversionData.put(name, uri.getQueryParameter(name));
                }
                clickEvent.put("link", link);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        conversionData.put("af_status", link != null ? "Non-organic" : "Organic");
        conversionData.put("is_first_launch", firstLaunch);
        if (mConversionListener != null) {
            mConversionListener.onConversionDataSuccess(conversionData);
        }
        if (mDeepLinkListener != null) {
            mDeepLinkListener.onDeepLinking(new DeepLinkResult(link != null ? new DeepLink(clickEvent, true) : null, null));
        }
    }

    /** Recorded unless collection is stopped. */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (!mStopped) {
            loggedEvents.add(new HashMap.SimpleEntry<>(eventName, new HashMap<>(eventValues)));
        }
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }
}
