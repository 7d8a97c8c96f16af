/*
 * Builds a TikTok Business SDK configuration from the static switches in TikTokEventInitViewModel,
 * initializes the SDK with it, and reports registration and login events. The switches are read
 * only inside InitTikTokEvent, so they must be set before it runs. When initWithCallback is true,
 * tracking starts in the success callback and the outcome goes to the static tikTokEventInterface
 * if one is set. Otherwise the SDK is initialized without a callback, and startTrack is not called
 * anywhere in this class.
 */
package com.fenvitix.analytics;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebSettings;

import com.fenvitix.foundation.INTLLog;
import com.tiktok.TikTokBusinessSdk;
import com.tiktok.appevents.base.EventName;

public class TikTokEvent {
    /**
     * Optional listener checked for null inside the init callbacks; it must be assigned before
     * initialization finishes, or the outcome is not forwarded.
     */
    public static TikTokEventInterface tikTokEventInterface;

    public static void InitTikTokEvent(Activity activity, String appId, String ttAppId) {
        INTLLog.i("InitTikTokEventSDK start AppId:" + appId + ",TTAppId:" + ttAppId);
        // Initialize config
        TikTokBusinessSdk.TTConfig config = new TikTokBusinessSdk.TTConfig(activity.getApplicationContext())
                .setAppId(appId)
                .setTTAppId(ttAppId)
                ;
        config.setLogLevel(TikTokBusinessSdk.LogLevel.DEBUG);

        // Each switch changes the config only when it differs from its default. With the defaults,
        // no disable call runs, openDebugMode and enableAutoIapTrack run, and limited data use
        // stays off.
        if(TikTokEventInitViewModel.autoEvent==false){
            config.disableAutoEvents();
        }
        if(TikTokEventInitViewModel.loggingStatus==false){
            config.disableInstallLogging();
        }
        if(TikTokEventInitViewModel.launchStatus==false){
            config.disableLaunchLogging();
        }
        if(TikTokEventInitViewModel.retentionStatus==false){
            config.disableRetentionLogging();
        }
        if(TikTokEventInitViewModel.advertiserIDCollectionEnable==false){
            config.disableAdvertiserIDCollection();
        }
        if(TikTokEventInitViewModel.Metrics==false){
            config.disableMonitor();
        }
        if(TikTokEventInitViewModel.debugModeSwitch==true){
            config.openDebugMode();
        }
        if(TikTokEventInitViewModel.lduModeSwitch==true){
            config.enableLimitedDataUse();
        }
        if(TikTokEventInitViewModel.autoIapTrack==true){
            config.enableAutoIapTrack();
        }

        if(TikTokEventInitViewModel.initWithCallback==true){
            TikTokBusinessSdk.initializeSdk(config, new TikTokBusinessSdk.TTInitCallback() {

                @Override
                public void success() {
                    INTLLog.i("InitTikTokEventSDK success");
                    Log.i("initTiktokEventSuccess","success");
                    // Get UA
                    WebSettings.getDefaultUserAgent(TikTokBusinessSdk.getApplicationContext());
                    // Reached only after a successful callback-based init.
                    TikTokBusinessSdk.startTrack();

                    if (tikTokEventInterface != null) {
                        // Hands back the same config object that was built above.
                        tikTokEventInterface.initSuccess(config);
                    }
                }

                @Override
                public void fail(int code, String msg) {
                    // Initialization failed.
                    INTLLog.i("InitTikTokEventSDK fail code:" + code + ", msg:"+ msg);
                    Log.e("initTiktokEventError", "code:" + code + ", msg:" + msg);
                    if (tikTokEventInterface != null) {
                        tikTokEventInterface.initFail(code, msg);
                    }
                }
            });
        }
        else{
            TikTokBusinessSdk.initializeSdk(config);
        }
        // Registered in both branches right after initializeSdk is requested; it logs the crashing
        // thread's name together with the throwable.
        TikTokBusinessSdk.setOnCrashListener((thread, throwable) -> {
            Log.i("TikTokBusinessSdk", "setOnCrashListener" + thread.getName() , throwable);
        });
    }

    /**
     * Relies on InitTikTokEvent having initialized the SDK first.
     */
    public static void trackRegistrationEvent() {
        INTLLog.i("TikTokEvent trackRegistrationEvent");
        TikTokBusinessSdk.trackTTEvent(EventName.REGISTRATION);
    }

    public static void trackLoginEvent() {
        INTLLog.i("TikTokEvent trackLoginEvent");
        TikTokBusinessSdk.trackTTEvent(EventName.LOGIN);
    }
}
