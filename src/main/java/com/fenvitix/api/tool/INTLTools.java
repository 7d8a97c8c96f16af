/*
 * Static entry points for SDK utilities: opening deep links, checking installed packages, reading
 * the APK channel ID, starting the in-app review flow and loading display cutout data. Network
 * detection, bind reward and DNS calls are declared native. The Java methods mostly take their
 * context from INTLSDK.getActivity(). The review flow runs through ReviewProxy callbacks, so its
 * outcome only reaches the log.
 */
package com.fenvitix.api.tool;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.api.cutout.INTLCutoutObserver;
import com.fenvitix.api.cutout.INTLDisplayCutout;
import com.fenvitix.api.detect_network.INTLDetectNetworkObserver;
import com.fenvitix.api.dns.INTLDNSObserver;
import com.fenvitix.api.reward.INTLBindRewardObserver;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.apkchannel.v1.ApkExternalInfoTool;
import com.fenvitix.tools.apkchannel.v2.ApkChannelTool;

import java.io.File;
import java.io.IOException;

public class INTLTools {

    /**
     * Native method: its native library must be loaded before the first call, or the JVM throws
     * UnsatisfiedLinkError. The same holds for each native declaration below.
     */
    public native static void detectNetwork(String taskID);

    /**
     * Fixed version string written directly into the code.
     */
    public static String getSDKVersion() {
        return "1.23.00.601";
    }

    /**
     * If no activity is available, or no app handles the URL, only an error is logged and the URL
     * is dropped.
     */
    public static void openDeepLink(String url) {
        final Activity activity = INTLSDK.getActivity();
        if (activity != null) {
            INTLLog.d("openDeepLink : " + url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Uri.parse does not validate the string, so a malformed URL only surfaces as
            // ActivityNotFoundException when no app resolves it.
            intent.setData(Uri.parse(url));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                INTLLog.e("openDeepLink failed, " + e.getMessage());
            }
        } else {
            INTLLog.e("INTLSDK.getActivity() is null");
        }
    }

    /**
     * Returns false for a null context or package name, and also when the lookup throws
     * NameNotFoundException, since packageInfo then stays null. Flags 0 requests no extra package
     * details.
     */
    public static boolean isAppInstalled(Context context, String pkg_name) {
        boolean ret = false;
        if (context != null && pkg_name != null) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(pkg_name, 0);
            } catch (PackageManager.NameNotFoundException e) {
                INTLLog.d("catch NameNotFoundException : " + e.getMessage());
            }
            ret = (packageInfo != null);
        }
        return ret;
    }

    static public String getConfigChannelID(String logPrefix) {
        String channelID = "";
        // The channel is read from the APK file of the running app, found through its package code
        // path.
        String path = INTLSDK.getActivity().getPackageCodePath();
        String logmsg = "[ " + logPrefix;
        String comment = null;
        // The INTL_V2_SIGN_ENABLE setting, with true passed as the fallback, picks the reader:
        // ApkChannelTool on the path string, or ApkExternalInfoTool on a File for the same APK.
        boolean v2Enable = INTLConfig.getConfig("INTL_V2_SIGN_ENABLE", true);
        try {
            if (v2Enable) {
                INTLLog.d(logmsg + " V2SigningEnabled:" + "true");
                comment = ApkChannelTool.readChannel(path);
            } else {
                INTLLog.d(logmsg + " V2SigningEnabled:" + "false");
                final File file = new File(path);
                comment = ApkExternalInfoTool.readChannelId(file);
            }
            INTLLog.d(logmsg + " Comment: " + comment);
        } catch (IOException e) {
            // An IOException is logged and leaves comment at null, so the default below applies.
            e.printStackTrace();
            INTLLog.d(logmsg + " Read apk file for channelId Error");
        }

        // Any value failing the isNonEmpty check yields the fixed default "00000000", so the
        // result is either the value read from the APK or that default.
        if (EmptyUtils.isNonEmpty(comment)) {
            channelID = comment;
        } else {
            INTLLog.d(logmsg + " nothing read from apk, so return 00000000");
            channelID = "00000000";
        }
        return channelID;

    }

    /**
     * @return true 尝试开启弹窗
     */
    static public boolean showRatingAlert(){
        // Returns true in every case; the real outcome is only logged. If the review library is
        // absent, each ReviewProxy call logs and returns null. Later reflective calls on that null
        // also fail inside ReviewProxy and are logged, so nothing propagates here.
        final Object reviewManager = ReviewProxy.getReviewManager(INTLSDK.getActivity());
        final Object request = ReviewProxy.requestReviewFlow(reviewManager);
        ReviewProxy.addOnCompleteListener(request, new ReviewProxy.OnCompleteListener() {
            @Override
            public void onComplete(Object task) {
                INTLLog.d("Review request complete ");
                if (ReviewProxy.isSuccessful(task)) {
                    final Object reviewInfo = ReviewProxy.getResult(task);
                    // The launch uses INTLSDK.getActivityCur(), read when the request completes,
                    // not the activity the manager was created with.
                    final Object launchTask = ReviewProxy.launchReviewFlow(reviewManager, INTLSDK.getActivityCur(), reviewInfo);
                    ReviewProxy.addOnFailureListener(launchTask, new ReviewProxy.OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            INTLLog.d("Review OnFailure: " + e.getMessage());
                        }
                    });
                    // The success, failure and completion listeners on the launch task only write
                    // to the log.
                    ReviewProxy.addOnSuccessListener(launchTask, new ReviewProxy.OnSuccessListener() {
                        @Override
                        public void onSuccess(Object o) {
                            INTLLog.d("Review OnSuccess: " + o);
                        }
                    });
                    ReviewProxy.addOnCompleteListener(launchTask, new ReviewProxy.OnCompleteListener() {
                        @Override
                        public void onComplete(Object task) {
                            INTLLog.d("Review onComplete: " + ReviewProxy.isSuccessful(task));
                        }
                    });
                } else {
                    // getException can return null, both when the task holds no exception and when
                    // ReviewProxy's own reflective call fails.
                    Exception ex = ReviewProxy.getException(task);
                    if (ex !=null ){
                        INTLLog.d("Review ex:"+ex.getMessage());
                    }else {
                        INTLLog.d("Review ex but exception is null obj");
                    }
                }
            }
        });
        return true;
    }

    static public native String getChannelVersion(String apkPath);


    /**
     * The cutout helpers forward to INTLDisplayCutout unchanged.
     */
    static public void loadDisplayCutoutData() {
        INTLDisplayCutout.loadDisplayCutoutData();
    }

    static public void setCutoutObserver(INTLCutoutObserver observer) {
        INTLDisplayCutout.setCutoutObserver(observer);
    }

    public native static void queryBindRewardStatus(String nonce);
    public native static void sendBindReward(String nonce, String channel);
    public native static void SetBindRewardObserver(INTLBindRewardObserver observer);
    public native static void QueryBindRewardListStatus(String nonce, String channel);

    /**
     * queryIpByHost returns nothing, while getIpByHost hands back a String directly.
     */
    public native static void queryIpByHost(final String url);

    public native static String getIpByHost(final String url);

    public native static void setDNSObserver(final INTLDNSObserver observer);

    public native static void setDNSRegion(final String region);

    public native static void removeHostCache(final String host);

    public native static void setDetectNetworkObserver(final INTLDetectNetworkObserver observer);

}
