/*
 * Static entry point of the SDK. initialize stores the launching activity, loads the native
 * library when NDKHelper.loadSO allows, sets the project id from the package name and sets up
 * device info, display cutout handling and, if configured, local notifications. On the first call
 * only, it builds the lifecycle manager with native and network monitors, observers named in the
 * LIFECYCLE config and an optional scheme observer, then fires onCreate with the launch intent.
 * Activity result, new intent and permission callbacks reach that manager only after initialize
 * has created it, and are dropped before that. The nested empty classes expose each feature API
 * under the INTLSDK name.
 */
package com.fenvitix.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvitix.SchemeLifeCycleObserver;
import com.fenvitix.api.analytics.INTLAnalytics;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.compliance.INTLCompliance;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.api.customer.INTLCustomer;
import com.fenvitix.api.deeplink.INTLDeepLink;
import com.fenvitix.api.dir.INTLDir;
import com.fenvitix.api.friend.INTLFriend;
import com.fenvitix.api.group.INTLGroup;
import com.fenvitix.api.lbs.INTLLBS;
import com.fenvitix.api.notice.INTLNotice;
import com.fenvitix.api.permission.INTLPermission;
import com.fenvitix.api.pgna.PGNAAdapter;
import com.fenvitix.api.push.INTLPush;
import com.fenvitix.api.tool.INTLTools;
import com.fenvitix.api.update.INTLUpdate;
import com.fenvitix.api.webview.INTLWebView;
import com.fenvitix.core.cutout.DisplayCutoutManager;
import com.fenvitix.core.device_info.DeviceInfoHolder;
import com.fenvitix.core.dns.NetworkLifeCycleCallback;
import com.fenvitix.core.interfaces.ILifeCycle;
import com.fenvitix.core.lifecycle.LifeCycleManager;
import com.fenvitix.core.lifecycle.LifeCycleNative;
import com.fenvitix.core.push.LocalNotificationManager;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.foundation.NDKHelper;
import com.fenvitix.foundation.Singleton;
import com.fenvitix.tools.INTLModules;

public class INTLSDK {

    private static final String LABEL_LIFECYCLE = "LIFECYCLE";
    private static final String LABEL_LIFECYCLE_SCHEME = "LIFECYCLE_SCHEME_ENABEL";
    private static final String LABEL_ANDROID_LOCAL_NOTIFICATION_ENABLE = "ANDROID_LOCAL_NOTIFICATION_ENABLE";

    /**
     * Passed to System.loadLibrary, which on Android resolves it to libINTLCore.so.
     */
    static private String SO_NAME = "INTLCore";
    //@formatter:off
    public static class Accelerator extends PGNAAdapter {}
    /**
     * Each empty subclass re-exports an API class under INTLSDK and inherits its static members.
     */
    public static class Config extends INTLConfig {}
    public static class Update extends INTLUpdate {}
    public static class Tools extends INTLTools {}
    public static class Push extends INTLPush {}
    public static class LBS extends INTLLBS {}
    public static class Dir extends INTLDir {}
    public static class Customer extends INTLCustomer {}
    public static class Notice extends INTLNotice {}
    public static class Analytics extends INTLAnalytics {}
    public static class Compilance extends INTLCompliance {}
    public static class Group extends INTLGroup {}
    public static class Friend extends INTLFriend{}
    public static class WebView extends INTLWebView{}
    public static class Deeplink extends INTLDeepLink{}
    public static class Auth extends INTLAuth {}
    public static class Permissin extends INTLPermission{}
    // @formatter:on

    private static volatile Activity mActivityCached;
    /**
     * Set only through setActivityCur; while null, getActivityCur falls back to the cached
     * activity.
     */
    private static Activity mActivityCur;
    private static DisplayCutoutManager mDisplayCutout;
    /**
     * Stays null until the first initialize; it also acts as the guard that lets manager setup run
     * only once.
     */
    private static volatile LifeCycleManager mLifeCycleManager;
    /**
     * Once true, later calls to preLifeCycleMonitor register no hooks; its value reflects whether
     * the last hook processed threw.
     */
    private static boolean mIsPreRegisterLoaded;

    public static boolean initialize(Activity activity) {
        mActivityCached = activity;

        NDKHelper.setActivity(activity);
        INTLLog.setActivity(activity);
        // The catch covers UnsatisfiedLinkError, which is an Error rather than an Exception, so a
        // missing library is only logged and initialization continues.
        try {
            if (NDKHelper.loadSO()) {
                System.loadLibrary(SO_NAME);
                INTLLog.i(SO_NAME + ".so library is loaded");
            }
        } catch (Exception | UnsatisfiedLinkError e) {
            INTLLog.e(SO_NAME + ".so loading failed.");
        }
        INTLConfig.setProjectID(activity.getPackageName());
        DeviceInfoHolder.GetInstance().Initialize(activity);
        mDisplayCutout = Singleton.getSingleton(DisplayCutoutManager.class);
        mDisplayCutout.initialize(activity);

        // Defaults to false when the key is absent from the config.
        boolean localNotificationEnable = INTLConfig.getConfig(LABEL_ANDROID_LOCAL_NOTIFICATION_ENABLE, false);
        INTLLog.i("localNotificationEnabled = " + localNotificationEnable);
        if (localNotificationEnable) {
            Singleton.getSingleton(LocalNotificationManager.class).initialize(activity);
        }

        // Later initialize calls still refresh the activity, project id and cutout handling, but
        // keep the existing monitors.
        if (mLifeCycleManager == null) {
            mLifeCycleManager = Singleton.getSingleton(LifeCycleManager.class);
            LifeCycleNative lifeCycle = new LifeCycleNative();
            NetworkLifeCycleCallback networkLifeCycle = new NetworkLifeCycleCallback();
            mLifeCycleManager.addActivityLifeMonitor(lifeCycle);
            mLifeCycleManager.addActivityLifeMonitor(networkLifeCycle);
            // register life hook
            String[] lifecycleData = INTLConfig.getConfig(LABEL_LIFECYCLE, "").split(",");
            // Hooks are added before manager.initialize and execOnCreate, so they are registered
            // after the native and network monitors and before the scheme one.
            preLifeCycleMonitor(activity, lifecycleData);
            mLifeCycleManager.initialize(activity);

            // The intent may be null; it is passed to execOnCreate either way.
            Intent intent = mActivityCached.getIntent();
            if (intent != null) {
                Bundle bundle = intent.getExtras();
            } else {
                INTLLog.e("intent = mActivityCached.getIntent() is null");
            }
            if (INTLConfig.getConfig(LABEL_LIFECYCLE_SCHEME, false)) {
                SchemeLifeCycleObserver schemeLifeCycle = new SchemeLifeCycleObserver();
                mLifeCycleManager.addActivityLifeMonitor(schemeLifeCycle);
            }

            // The only place onCreate is dispatched, with the launch intent.
            mLifeCycleManager.execOnCreate(intent);

        }
        return true;
    }

    public static void setActivityCur(Activity activity) {
        mActivityCur = activity;
    }

    /*
    Falls back to the cached activity when no current one is set
     */
    public static Activity getActivityCur() {
        if (mActivityCur != null)
            return mActivityCur;
        else return mActivityCached;
    }

    public static void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Callbacks that arrive before initialize are dropped.
        if (mLifeCycleManager == null) {
            return;
        }
        mLifeCycleManager.execOnActivityResult(requestCode, responseCode, intent);
    }

    public static void onNewIntent(Intent intent) {
        if (mLifeCycleManager == null) {
            return;
        }
        mLifeCycleManager.execOnNewIntent(intent);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mLifeCycleManager == null) {
            return;
        }
        mLifeCycleManager.execOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Synchronized on the INTLSDK class; it also re-stores the activity before registering hooks.
     */
    private synchronized static void preLifeCycleMonitor(final Activity activity, String[] hooks) {
        mActivityCached = activity;
        if (!mIsPreRegisterLoaded && hooks != null && hooks.length > 0) {
            for (String hook : hooks) {
                try {

                    // "Foo" becomes "com.fenvitix.FooLifeCycleObserver".
                    String className = String.format("com.fenvitix.%sLifeCycleObserver", hook);
                    // When the class cannot be instantiated this returns null, and the hook is
                    // only logged and skipped.
                    ILifeCycle lifeCycle = INTLModules.getInstance().getChannelInstance(ILifeCycle.class, className);
                    if (lifeCycle != null) {
                        mLifeCycleManager.addActivityLifeMonitor(lifeCycle);
                    } else {
                        INTLLog.e("'" + className + "' hook lifecycle error, make sure there is such class !!!");
                    }
                    // Set after each hook that does not throw, and reset by an exception, so the
                    // outcome of the last hook decides whether a later call retries.
                    mIsPreRegisterLoaded = true;
                } catch (Exception e) {
                    mIsPreRegisterLoaded = false;
                }
            }
        }
    }

    /**
     * Returns the activity from initialize, not the one set through setActivityCur.
     */
    static public Activity getActivity() {
        return mActivityCached;
    }

}
