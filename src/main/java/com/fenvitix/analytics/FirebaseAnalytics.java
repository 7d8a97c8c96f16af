/*
 * Connects the SDK's analytics interface to Firebase Analytics. init gets the shared Firebase
 * instance from the application context, starts two asynchronous id lookups, registers a deferred
 * deep link listener and logs a "channel_start" event. Event and revenue reports copy the caller's
 * params into a Bundle next to an "xwid" value and log it through the static Firebase instance.
 * The instance and installation ids live in fields that completion callbacks fill in later, so
 * getters return whatever is cached at that moment. init must run before the other methods, since
 * they use the static instance it sets.
 */
package com.fenvitix.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.deeplink.INTLDeepLink;
import com.fenvitix.core.analytics.AnalyticsInterface;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseAnalytics implements AnalyticsInterface {

    /**
     * Used in place of any event name that EmptyUtils.isNonEmpty rejects, so Firebase always
     * receives some name.
     */
    private static final String DEFAULT_EVENT_NAME = "default_event";

    /**
     * Static and public, so every instance of this class shares it, and the last init to run
     * decides its value; reportEvent skips logging while it is null.
     */
    public static com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Written by a completion callback, so it stays null until the first lookup succeeds.
     */
    private String mInstanceId;
    private String mInstallationId;
    /**
     * Preferences file the deep link listener watches; kept so the listener can unregister itself
     * from it.
     */
    private SharedPreferences mPreference;
    // SharedPreferences keeps its listeners only weakly, so the plug-in holds the deep link one.
    private SharedPreferences.OnSharedPreferenceChangeListener mDeepLinkListener;



    @Override
    public void init() {

        INTLLog.i("Firebase Report init start");

        // Must be set before getInstanceIdAsync, which calls getAppInstanceId on this instance.
        FirebaseAnalytics.mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(INTLSDK.getActivity().getApplicationContext());
        getInstanceIdAsync();
        getInstallationIdAsync();
        // Registering the listener during init means a deep link written to the preferences after
        // this point reaches INTLDeepLink.
        fetchDeferredDeepLink();
        IT.reportPlugin("INTLFirebase", "20.4.2", "Firebase", "21.5.0", "");
        // With null params, the channel_start bundle carries only the xwid entry.
        reportEvent(IT.createSequenceId(), "channel_start", null, "");
    }

    /**
     * inner report event by params
     */
    @Override
    public void reportEvent(String sequenceId, String eventName, HashMap<String, String> params, String extJson) {

        INTLLog.i("[" + sequenceId + "]" + " reportEvent eventName : " + eventName + ", params : " + (params != null ? params.toString() : "NULL") + " extraJson : " + extJson);

        if (!EmptyUtils.isNonEmpty(eventName)) {
            INTLLog.e("eventName is null");
            eventName = DEFAULT_EVENT_NAME;
        }

        Bundle firebaseParams = new Bundle();

        // xwid goes in before the caller's params, and Bundle.putString replaces existing keys, so
        // a params entry keyed "xwid" overwrites this value.
        String xwid = IT.getUUId();
        firebaseParams.putString("xwid", xwid);
        INTLLog.i("[ seqID=" + sequenceId + " ] xwid=" + xwid);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                firebaseParams.putString(entry.getKey(), entry.getValue());
            }
        }

        // Before init has run, the event is only logged as an error and never sent.
        if(null != mFirebaseAnalytics){
            mFirebaseAnalytics.logEvent(eventName, firebaseParams);
        }else{
            INTLLog.e("Firebase cannot reportEvent, init first please");
        }

    }


    /**
     * 收入上报
     */
    @Override
    public void reportRevenue(String sequenceId, String eventName, String currency, String currencyAmount,
                              HashMap<String, String> params, String extJson) {

        INTLLog.i("[" + sequenceId + "]" + " reportRevenue eventName : " + eventName + ", params : " + (params != null ? params.toString() : "NULL") + " extraJson : " + extJson);

        if (!EmptyUtils.isNonEmpty(eventName)) {
            INTLLog.e("eventName is null");
            eventName = DEFAULT_EVENT_NAME;
        }

        Bundle firebaseParams = new Bundle();
        String xwid = IT.getUUId();
        firebaseParams.putString("xwid", xwid);
        INTLLog.i("[ seqID=" + sequenceId + " ] xwid=" + xwid);

        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                firebaseParams.putString(entry.getKey(), entry.getValue());
            }
        }

        // currency and value are put after the params, so they replace any params entries with
        // those keys. For example, currencyAmount "4.99" becomes putDouble("value", 4.99), and an
        // amount that Double.parseDouble cannot read throws NumberFormatException out of this
        // method.
        firebaseParams.putString("currency", currency);

        Double amount = Double.parseDouble(currencyAmount);
        firebaseParams.putDouble("value", amount);



        mFirebaseAnalytics.logEvent(eventName, firebaseParams);


    }

    /**
     * 设置Consent信息
     */
    @Override
    public void setConsent(String consentJson) {
        // A JSONException is only logged, and in that case no consent update reaches Firebase.
        try {
            INTLLog.i("FirebaseAnalytics setConsent: resultJson = " + consentJson);
            // 使用JSONObject解析JSON字符串
            JSONObject jsonObject = new JSONObject(consentJson);

            // 创建FirebaseAnalytics需要的Consent枚举映射
            Map<com.google.firebase.analytics.FirebaseAnalytics.ConsentType, com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus> consentMap = new EnumMap<>(com.google.firebase.analytics.FirebaseAnalytics.ConsentType.class);

            // 遍历JSON对象中的字段
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObject.getString(key);

                // 将字符串值映射到ConsentStatus枚举
                com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus consentStatus = com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.GRANTED;
                // Only the exact string "denied" maps to DENIED; any other value, such as "Denied"
                // or "no", counts as GRANTED.
                if (value.equals("denied")) {
                    consentStatus = com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.DENIED;
                }

                // 根据key映射到相应的ConsentType枚举
                if (key.equals("ad_storage")) {
                    consentMap.put(com.google.firebase.analytics.FirebaseAnalytics.ConsentType.AD_STORAGE, consentStatus);
                } else if (key.equals("analytics_storage")) {
                    consentMap.put(com.google.firebase.analytics.FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, consentStatus);
                } else if (key.equals("ad_user_data")) {
                    consentMap.put(com.google.firebase.analytics.FirebaseAnalytics.ConsentType.AD_USER_DATA, consentStatus);
                } else if (key.equals("ad_personalization")) {
                    consentMap.put(com.google.firebase.analytics.FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, consentStatus);
                }
            }

            INTLLog.i("FirebaseAnalytics setConsent: consentMap = " + consentMap);
            // An empty JSON object passes an empty map, which changes no consent type.
            mFirebaseAnalytics.setConsent(consentMap);

        } catch (JSONException e) {
            INTLLog.i("FirebaseAnalytics Parsing json error: " + e);
        }
    }

    /**
     * Returns the cached id at once; when it is empty, a new fetch starts, but this call does not
     * wait for it and can still return null.
     */
    public String getInstanceID(String seqID) {
        if(EmptyUtils.isEmpty(mInstanceId)){
            getInstanceIdAsync();
        }
        INTLLog.i("[ "+seqID+"] INTLFirebase getInstanceID is: " + mInstanceId);
        return mInstanceId;
    }
    @Override
    public String getUAID() {
        INTLLog.i("Firebase getUAID");
        String uaid = "";
        String instanceID = this.getInstanceID("");
        String installationID = this.getInstallationID("");
        // both ids arrive asynchronously and may still be missing
        if(instanceID != null && !instanceID.isEmpty() && installationID != null && !installationID.isEmpty()) {
            INTLLog.i("Firebase getUAID success");
            uaid = instanceID + "," + installationID;
        }
        return uaid;
        }

    @Override
    public void onLoginNotify(INTLAuthResult result) {

    }

    @Override
    public void onLogoutNotify() {

    }

    /**
     * The result arrives later in the callback; on failure the field keeps its previous value.
     */
    private void getInstanceIdAsync() {
        mFirebaseAnalytics.getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful()) {
                    mInstanceId = task.getResult();
                } else {
                    INTLLog.e("Firebase: Unable to get Instance ID");
                }
            }
        });
    }

    /**
     * Works like getInstanceID: it returns the cached value and refetches in the background while
     * that value is empty.
     */
    public String getInstallationID(String seqID) {
        if(EmptyUtils.isEmpty(mInstallationId)){
            getInstallationIdAsync();
        }
        INTLLog.i("[ "+seqID+"] INTLFirebase getInstallationID is: " + mInstallationId);
        return mInstallationId;
    }

    private void getInstallationIdAsync() {
        FirebaseInstallations.getInstance().getId()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (task.isSuccessful()) {
                            mInstallationId = task.getResult();
                        } else {
                            INTLLog.e("Firebase: Unable to get Installation ID");
                        }
                    }
                });
    }

    private void fetchDeferredDeepLink() {
        // Watches this named preferences file for a write to the "deeplink" key.
        mPreference = INTLSDK.getActivity().getSharedPreferences("google.analytics.deferred.deeplink.prefs", Context.MODE_PRIVATE);
        SharedPreferences.OnSharedPreferenceChangeListener deepLinkListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
                INTLLog.w("Deep link changed");
                // Changes to other keys are ignored, and the listener stays registered.
                if ("deeplink".equals(key)) {
                    // Unregistering on the first "deeplink" change makes the listener one-shot, so
                    // later deep link writes are not forwarded.
                    mPreference.unregisterOnSharedPreferenceChangeListener(this);
                    String deepLink = preferences.getString(key, null);
                    double clickTimestamp = Double.longBitsToDouble(preferences.getLong("timestamp", 0L));
                    INTLLog.w("Deep link retrieved: " + deepLink);
                    // Hands the link to INTLDeepLink with "Firebase" as its source; the link may
                    // be null if the key was removed.
                    INTLDeepLink.receive(deepLink, "Firebase", true, "");
                }
            }
        };
        mDeepLinkListener = deepLinkListener;
        mPreference.registerOnSharedPreferenceChangeListener(deepLinkListener);
    }

}
