/*
 * Sends custom events, purchase revenue and login/logout state to the TikTok Business SDK through
 * the AnalyticsInterface contract. init reads two TikTok app ids from INTLConfig and starts
 * TikTokEvent with this object registered as its callback, so initSuccess and initFail report back
 * here. init does nothing until INTLSDK has an Activity. Both report methods build an event and
 * tag it with the xwid from IT.getUUId. They then copy the caller's params and pass the event to
 * trackTTEvent. The login and logout hooks keep TikTok's user identity in step with the account.
 */
package com.fenvitix.analytics;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.core.analytics.AnalyticsInterface;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.tiktok.TikTokBusinessSdk;
import com.tiktok.appevents.base.TTBaseEvent;
import com.tiktok.appevents.contents.TTContentsEvent;
import com.tiktok.appevents.contents.TTPurchaseEvent;

import java.util.HashMap;
import java.util.Map;

public class TikTokAnalytics implements AnalyticsInterface, TikTokEventInterface {
    @Override
    public void init() {
        INTLLog.i("Tiktok Analytics init");
        // A null main activity means INTLSDK.initialize() has not run; init only logs, and TikTok
        // stays uninitialized.
        if (INTLSDK.getActivity() != null) {
            String tiktok_eventAppId = INTLConfig.getConfig("TIKTOK_EVENT_APPID", "");
            String tiktok_eventTTAppId = INTLConfig.getConfig("TIKTOK_EVENT_TT_APPID", "");
            // Both ids are required; a missing key yields the empty default and skips
            // initialization.
            if (tiktok_eventAppId.length() > 0 && tiktok_eventTTAppId.length() > 0) {
                // Registered before initialization starts, so init callbacks can reach this
                // instance.
                TikTokEvent.tikTokEventInterface = this;
                TikTokEvent.InitTikTokEvent(INTLSDK.getActivity(),tiktok_eventAppId,tiktok_eventTTAppId);
                IT.reportPlugin("INTLTikTok", "1.29.02.124","TikTok","1.3.6","");
            } else {
                INTLLog.e("TikTok Event SDK need AppId or TTAppId, Please check INTLConfig.ini");
            }
        } else {
            INTLLog.e("TikTok Event SDK must execute INTLSDK.initialize() first !!!");
        }
    }

    @Override
    public void reportEvent(String seq_id, String eventName, HashMap<String, String> params, String extraJson) {
        INTLLog.i("Tiktok  [" + seq_id + "] reportEvent eventName : " + eventName + ", params : " + (params != null ? params.toString() : "NULL") + " extraJson : " + extraJson);
        // Invalid calls are dropped with only a log line, and nothing is returned to the caller. A
        // call is invalid when the event name is empty or INTLSDK has no activity.
        if (EmptyUtils.isEmpty(eventName)) {
            INTLLog.e("Tiktok  [ " + seq_id + "] must specify the eventName");
            return;
        }

        if (INTLSDK.getActivity() == null) {
            INTLLog.e("Tiktok  [ " + seq_id + "] must execute INTLSDK.initialize() first !!!");
            return;
        }

        TTBaseEvent.Builder event = TTBaseEvent.newBuilder(eventName);

        // add xwid
        {
            String xwid = IT.getUUId();
            event.addProperty("xwid", xwid);
            INTLLog.i("[ seqID=" + seq_id + " ] xwid=" + xwid);
        }

        // Caller params are added after xwid; a null map adds nothing.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                event.addProperty(entry.getKey(), entry.getValue());
            }
        }

        TikTokBusinessSdk.trackTTEvent(event.build());
    }

    @Override
    public void reportRevenue(String seq_id, String eventName, String currency, String amount, HashMap<String, String> params, String extraJson) {
        INTLLog.i("Tiktok [ " + seq_id + " ] reportRevenue eventName : " + eventName + ", currency : " + currency
                + ", value : " + amount
                + ", params : " + (params != null ? params.toString() : "NULL") + ", extraJson : " + extraJson);

        if (EmptyUtils.isEmpty(eventName)) {
            INTLLog.e("Tiktok  [ " + seq_id + "] must specify the eventName");
            return;
        }

        if (INTLSDK.getActivity() == null) {
            INTLLog.e("Tiktok  [ " + seq_id + "] must execute INTLSDK.initialize() first !!!");
            return;
        }

        // The purchase builder is used whatever eventName says; eventName is only checked and
        // logged. Currency and amount are sent as strings.
        TTContentsEvent.Builder event = TTPurchaseEvent.newBuilder();

        // add xwid
        {
            String xwid = IT.getUUId();
            event.addProperty("xwid", xwid);
            INTLLog.i("[ seqID=" + seq_id + " ] xwid=" + xwid);
        }

        event.addProperty("currency", currency);
        event.addProperty("value", amount);

        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                event.addProperty(entry.getKey(), entry.getValue());
            }
        }

        TikTokBusinessSdk.trackTTEvent(event.build());
    }

    @Override
    public String getUAID() {
        INTLLog.i("Tiktok getUAID");
        // The TikTok session ID serves as the UAID handed back to callers.
        return TikTokBusinessSdk.getSessionID();
    }

    @Override
    public void onLoginNotify(INTLAuthResult authResult) {
        INTLLog.i("onLoginNotify, authResult : " + authResult);
        // Login tracking is opt-in. ANALYTICS_AUTH_REPORT_ENABLE in the INTL section defaults to
        // false, and while it is off neither the event nor identify is sent.
        if (!INTLConfig.getBool("ANALYTICS_AUTH_REPORT_ENABLE", false, "INTL")) {
            INTLLog.i("ANALYTICS_AUTH_REPORT_ENABLE is false");
            return;
        }

        // Only first_login_ == 1 counts as a registration; 0 or any other value is tracked as a
        // login.
        boolean first_login = authResult.first_login_ == 1;
        INTLLog.i("first_login_ : " + authResult.first_login_);
        if (first_login) {
            TikTokEvent.trackRegistrationEvent();
        } else {
            TikTokEvent.trackLoginEvent();
        }

        // Only openid_ is passed as the TikTok identity; the other identify fields are null.
        TikTokBusinessSdk.identify(authResult.openid_, null, null, null);
    }

    @Override
    public void onLogoutNotify() {
        // Unlike login, logout is forwarded whether or not ANALYTICS_AUTH_REPORT_ENABLE is set.
        TikTokBusinessSdk.logout();
    }

    /**
     * The init outcome is only logged; a failure is not retried here.
     */
    @Override
    public void initSuccess(TikTokBusinessSdk.TTConfig ttConfig) {
        INTLLog.i("Tiktok initSuccess");
    }

    @Override
    public void initFail(int code, String msg) {
        INTLLog.e("Tiktok initFail code:" + code + ",msg:" + msg);
    }
}
