/*
 * Stand-in for the TikTok business SDK's TikTokBusinessSdk, an app-events service that is not
 * rebuilt here. It keeps the config it is initialised with and records the events it is given.
 * Initialisation succeeds when the config has an app id and a numeric TikTok app id, else the
 * callback gets a failure saying which is wrong; a session id is made at each initialisation.
 */
package com.tiktok;

import android.content.Context;

import com.tiktok.appevents.base.EventName;
import com.tiktok.appevents.base.TTBaseEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TikTokBusinessSdk {
    public enum LogLevel {NONE, INFO, WARN, DEBUG}

    public interface TTInitCallback {
        void success();

        void fail(int code, String msg);
    }

    public interface OnCrashListener {
        void onCrash(Thread thread, Throwable throwable);
    }

    /** The SDK's settings, kept as given. */
    public static class TTConfig {
        public final Context context;
        public String appId;
        public String ttAppId;
        public LogLevel logLevel = LogLevel.INFO;
        public boolean autoEvents = true;
        public boolean installLogging = true;
        public boolean launchLogging = true;
        public boolean retentionLogging = true;
        public boolean advertiserIdCollection = true;
        public boolean monitor = true;
        public boolean debugMode;
        public boolean limitedDataUse;
        public boolean autoIapTrack;

        public TTConfig(Context context) {
            this.context = context;
        }

        public TTConfig setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public TTConfig setTTAppId(String ttAppId) {
            this.ttAppId = ttAppId;
            return this;
        }

        public TTConfig setLogLevel(LogLevel level) {
            logLevel = level;
            return this;
        }

        public TTConfig disableAutoEvents() {
            autoEvents = false;
            return this;
        }

        public TTConfig disableInstallLogging() {
            installLogging = false;
            return this;
        }

        public TTConfig disableLaunchLogging() {
            launchLogging = false;
            return this;
        }

        public TTConfig disableRetentionLogging() {
            retentionLogging = false;
            return this;
        }

        public TTConfig disableAdvertiserIDCollection() {
            advertiserIdCollection = false;
            return this;
        }

        public TTConfig disableMonitor() {
            monitor = false;
            return this;
        }

        public TTConfig openDebugMode() {
            debugMode = true;
            return this;
        }

        public TTConfig enableLimitedDataUse() {
            limitedDataUse = true;
            return this;
        }

        public TTConfig enableAutoIapTrack() {
            autoIapTrack = true;
            return this;
        }
    }

    public static TTConfig config;
    public static boolean tracking;
    public static String externalId;
    public static OnCrashListener crashListener;
    /** Tracked events, in order. */
    public static final List<TTBaseEvent> trackedEvents = new ArrayList<>();
    private static String sSessionId;

    public static void initializeSdk(TTConfig ttConfig) {
        initializeSdk(ttConfig, null);
    }

    public static void initializeSdk(TTConfig ttConfig, TTInitCallback callback) {
        String error = null;
        if (ttConfig.appId == null || ttConfig.appId.isEmpty()) {
            error = "app id is empty";
        } else if (ttConfig.ttAppId == null || !ttConfig.ttAppId.matches("[0-9]+(,[0-9]+)*")) {
            error = "invalid TikTok app id : " + ttConfig.ttAppId;
        }
        if (error != null) {
            if (callback != null) {
                callback.fail(1, error);
            }
            return;
        }
        config = ttConfig;
        sSessionId = UUID.randomUUID().toString();
        if (callback != null) {
            callback.success();
        }
    }

    public static Context getApplicationContext() {
        return config == null ? null : config.context.getApplicationContext();
    }

    public static void startTrack() {
        // Only sets the flag: in the real SDK this starts sending events, while here nothing is
        // ever sent anywhere.
        tracking = true;
    }

    public static void setOnCrashListener(OnCrashListener listener) {
        crashListener = listener;
    }

    public static void trackTTEvent(TTBaseEvent event) {
        // Only appends to this in-memory list, which nothing here ever clears; the real SDK queues
        // the event and sends it to TikTok's servers.
        trackedEvents.add(event);
    }

    public static void trackTTEvent(EventName eventName) {
        trackedEvents.add(TTBaseEvent.newBuilder(eventName.toString()).build());
    }

    /** Null before a successful initialisation. */
    public static String getSessionID() {
        return sSessionId;
    }

    /**
     * Keeps only the external id and ignores the user name, phone number and email, which the real
     * SDK keeps with the user's identity for the events that follow.
     */
    public static void identify(String externalId, String externalUserName, String phoneNumber, String email) {
        TikTokBusinessSdk.externalId = externalId;
    }

    public static void logout() {
        externalId = null;
    }
}
