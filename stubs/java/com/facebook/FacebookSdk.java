/*
 * Stand-in for the Facebook SDK's FacebookSdk (facebook-core), a sign-in and social service that is
 * not rebuilt here: it keeps the app id and settings it is given.
 */
package com.facebook;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class FacebookSdk {
    private static final String SDK_VERSION = "16.0.0";
    private static volatile boolean sInitialized;
    private static volatile String sApplicationId;
    private static volatile boolean sDebugEnabled;
    private static final Set<LoggingBehavior> sLoggingBehaviors = new HashSet<>();

    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void setApplicationId(String applicationId) {
        sApplicationId = applicationId;
    }

    public static String getApplicationId() {
        return sApplicationId;
    }

    /** Initialisation needs the app id, as the real SDK's does. */
    public static void sdkInitialize(Context context) {
        if (sApplicationId == null || sApplicationId.isEmpty()) {
            throw new FacebookException("A valid Facebook app id must be set before initializing the SDK");
        }
        sInitialized = true;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        sDebugEnabled = enabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        synchronized (sLoggingBehaviors) {
            sLoggingBehaviors.add(behavior);
        }
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
