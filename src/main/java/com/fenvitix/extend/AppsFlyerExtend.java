/*
 * Bridges plugin calls to the AppsFlyer SDK. Each public method takes a JSON parameter string and
 * a sequence id, and performs one AppsFlyer action against INTLSDK's current activity. It then
 * reports an INTLExtendResult with code 1301 through IT.onPluginRetCallback under that sequence
 * id. The uid lookup and invite and event logging report before returning. Invite-link generation
 * reports later from the AppsFlyer response listener, which also sends the link parameters to
 * INTLSDK.Analytics as a "UADeeplink" event. Every method reports 3 when no activity is available.
 */
package com.fenvitix.extend;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.extend.INTLExtendResult;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyerExtend {
    /**
     * Holds no state; the sequence id only tags the log line.
     */
    public AppsFlyerExtend(String sequenceId) {
        INTLLog.i("[ " + sequenceId + "] AppsFlyerExtend initialize");

    }
    public String getAppsFlyerUID(String params, final String sequenceId) {
        INTLLog.i("[ " + sequenceId + "] AppsFlyerExtend getAppsFlyerUID");
        String uid = "";
        Activity activity = INTLSDK.getActivity();
        if (activity == null) {
            INTLLog.e("getAppsFlyerUID error, INTLSDK.getActivity() is null");
        } else {
            uid = AppsFlyerLib.getInstance().getAppsFlyerUID(activity);
        }
        // Turns a null uid into "" so the isEmpty check cannot throw and the caller never receives
        // null.
        uid = uid != null ? uid : "";
        // Any non-empty uid reports 0. An empty one reports 3, whether it came from a missing
        // activity or from AppsFlyer; for example, activity null gives uid "" and then retCode 3.
        int retCode = !uid.isEmpty() ? 0 : 3;
        INTLExtendResult extendResult = new INTLExtendResult(1301, retCode, "AppsFlyer", "getAppsFlyerUID");
        // The uid travels in ret_msg_, so a failed lookup delivers "".
        extendResult.ret_msg_ = uid;
        IT.onPluginRetCallback(1301, extendResult, sequenceId);
        return uid;
    }

    /**
     * The link is delivered only through the plugin callback once AppsFlyer responds; the ""
     * returned here is never the link.
     */
    public String generateInviteLinkUrl(String paramsJson, final String sequenceId){
        INTLLog.i("[ " + sequenceId + "] AppsFlyerExtend generateInviteLinkUrl paramsJson : " + paramsJson);
        generateInviteUrl(paramsJson, sequenceId);
        return "";
    }

    /**
     * Reports ret_code_ 0 and echoes the input JSON as ret_msg_. If the JSON does not parse,
     * channel and referrerId stay "" and the invite is still logged. With no activity, nothing is
     * logged and it reports 3.
     */
    public String logInvite(String paramsJson, final String sequenceId){
        INTLExtendResult result = new INTLExtendResult(1301, 0, "AppsFlyer", "logInvite");
        result.ret_msg_= paramsJson;

        INTLLog.i("[ " + sequenceId + "] AppsFlyerExtend logInvite paramsJson : " + paramsJson);
        JSONObject json;
        String channel = "";
        String referrerId = "";
        try {
            json = new JSONObject(paramsJson);
            channel = json.optString("channel");
            referrerId = json.optString("referrerId");
        } catch (JSONException e) {
            INTLLog.i("generateInviteUrl JSONException : " + e);
        }
        // Only referrerId goes into the invite map; channel is passed separately as the second
        // argument of ShareInviteHelper.logInvite.
        Map<String, String> invite = new HashMap<String, String>();
        invite.put("referrerId", referrerId);

        Activity activity = INTLSDK.getActivity();
        if (activity == null) {
            INTLLog.e("logInvite error, INTLSDK.getActivity() is null");
            result.ret_code_ = 3;
        } else {
            ShareInviteHelper.logInvite(activity.getApplicationContext(),channel,invite);
        }

        IT.onPluginRetCallback(1301, result, sequenceId);
        return null;
    }
    /**
     * Every top-level value is passed as a string via optString, under the fixed event name
     * "af_purchase". Unparseable JSON leaves the map empty, but the event is still logged. With no
     * activity, nothing is logged and it reports 3.
     */
    public String logEvent(String paramsJson, final String sequenceId){
        INTLExtendResult result = new INTLExtendResult(1301, 0, "AppsFlyer", "logEvent");
        result.ret_msg_= paramsJson;

        INTLLog.i("[ " + sequenceId + "] AppsFlyerExtend logEvent paramsJson : " + paramsJson);
        JSONObject json = null;
        // Values keep the JSON key order that keys() yields and are all converted by optString;
        // for example {"price":9.99,"qty":2} becomes {"price":"9.99","qty":"2"}.
        Map<String, Object> eventValues = new HashMap<String, Object>();
        try {
            json = new JSONObject(paramsJson);
            Iterator<String> it = json.keys();
            while (it.hasNext()){
                String key = it.next();
                eventValues.put(key, json.optString(key));
            }
        } catch (JSONException e) {
            INTLLog.i("appsFlyerLogEvent JSONException : " + e);
        }
        Activity activity = INTLSDK.getActivity();
        if (activity == null) {
            INTLLog.e("logEvent error, INTLSDK.getActivity() is null");
            result.ret_code_ = 3;
        } else {
            AppsFlyerLib.getInstance().logEvent(activity.getApplicationContext(),"af_purchase",eventValues);
        }

        IT.onPluginRetCallback(1301, result, sequenceId);
        return null;
    }
    /**
     * Builds two parameter sets side by side. linkGenerator receives what goes into the invite
     * link. linkParameter receives the same values, with campaign and channel keys renamed, and is
     * kept only for the analytics report made from the response listener.
     */
    private void generateInviteUrl(String paramsJson, final String sequenceId) {
        if (INTLSDK.getActivity() == null) {
            INTLLog.e("generateInviteUrl error, INTLSDK.getActivity() is null");
            IT.onPluginRetCallback(1301, new INTLExtendResult(1301, 3, "AppsFlyer", "generateInviteLinkUrl"), sequenceId);
            return;
        }
        Context contextOfApplication = INTLSDK.getActivity().getApplicationContext();
        LinkGenerator linkGenerator = ShareInviteHelper.generateInviteUrl(contextOfApplication);
        String campaign = "";
        String channel = "";
        //ONELINK公共参数
        final JSONObject linkParameter = new JSONObject();
        // A malformed paramsJson skips every parameter, including uid, guest id and openid. The
        // link is still requested, with empty campaign and channel.
        try {
            JSONObject jsonParams = new JSONObject(paramsJson);
            campaign = jsonParams.optString("campaign");
            channel = jsonParams.optString("channel");
            try {
                Iterator<String> it = jsonParams.keys();
                while (it.hasNext()){
                    String key = it.next();
                    String value = jsonParams.optString(key);
                    INTLLog.i("Parameter for generateInviteUrl:"+key+"="+value);
                    // The exact keys "campaign" and "channel" are not added as plain parameters
                    // because setCampaign and setChannel below carry them; every other key is
                    // added with its string value.
                    if(!key.equals("campaign") && !key.equals("channel"))
                    {
                        linkGenerator.addParameter(key,value);
                    }
                    // Only linkParameter sees this rename, which ignores case. For example,
                    // {"campaign":"spring","level":"5"} gives the link level=5 plus campaign
                    // "spring", while linkParameter holds {"Campaign":"spring","level":"5"}.
                    if(key.toLowerCase().equals("channel")){
                        key = "Channel";
                    }else if(key.toLowerCase().equals("campaign")){
                        key = "Campaign";
                    }
                    linkParameter.put(key,value);
                }
            } catch (Exception e) {
                // stop copying parameters and continue with the custom ones
            }
            //添加自定义参数
            Activity activity = INTLSDK.getActivity();
            // The uid is fetched the same way as in getAppsFlyerUID but without a callback. A
            // missing activity puts "" into the link instead of failing.
            String uid = "";
            if (activity == null) {
                INTLLog.e("getAppsFlyerUID error, INTLSDK.getActivity() is null");
            } else {
                uid = AppsFlyerLib.getInstance().getAppsFlyerUID(activity);
            }
            uid = uid != null ? uid : "";
            // The uid and guest id are each added twice, as deep_link_sub10/af_sub3 and
            // deep_link_sub9/af_sub2. The openid goes in af_sub1, and linkParameter mirrors all
            // five.
            linkGenerator.addParameter("deep_link_sub10", uid);

            String guestId = IT.getGuestId(IT.createSequenceId());
            linkGenerator.addParameter("deep_link_sub9", guestId);

            linkParameter.put("deep_link_sub10", uid);
            linkParameter.put("deep_link_sub9", guestId);

            String openid = INTLSDK.Auth.getAuthResult().openid_;
            // A null openid becomes "", so af_sub1 always gets a string.
            String subId = openid == null ? "" : openid;

            linkGenerator.addParameter("af_sub1", subId);
            linkGenerator.addParameter("af_sub2", guestId);
            linkGenerator.addParameter("af_sub3", uid);

            linkParameter.put("af_sub1", subId);
            linkParameter.put("af_sub2", guestId);
            linkParameter.put("af_sub3", uid);
        } catch (JSONException e) {
            INTLLog.i("generateInviteUrl JSONException : " + e);
        }
        // Runs even after a parse failure, so campaign and channel are then "".
        linkGenerator.setCampaign(campaign);
        linkGenerator.setChannel(channel);

        INTLLog.i("Link params:"+linkGenerator.getUserParams().toString());

        // The result is reported only from these listener methods, never from generateInviteUrl
        // itself.
        linkGenerator.generateLink(contextOfApplication, new LinkGenerator.ResponseListener() {
            @Override
            public void onResponse(String s) {
                INTLLog.i("Share invite link: " + s);
                INTLExtendResult result = new INTLExtendResult(1301, 0, "AppsFlyer", "generateInviteLinkUrl");
                // An empty link counts as a failure: it reports 3, and analytics gets result "12".
                if (TextUtils.isEmpty(s)) {
                    INTLLog.i("[INTLExtendAppsFlyer] appsFlyer Invite link url is nil");
                    result.ret_code_ = 3;
                }
                result.ret_msg_ = s;
                IT.onPluginRetCallback(1301, result, sequenceId);
                // Success here follows ret_code_, so only a non-empty link is reported to
                // analytics as generated.
                reportOneLinkGeneratingResponse(result.ret_code_ == 0, s, linkParameter);
            }

            @Override
            public void onResponseError(String s) {
                INTLLog.i("onResponseError called : " + s);
                // AppsFlyer errors report 9999, with AppsFlyer's message as ret_msg_.
                INTLExtendResult result = new INTLExtendResult(1301, 9999, "AppsFlyer", "generateInviteLinkUrl");
                result.ret_msg_ = s;
                IT.onPluginRetCallback(1301, result, sequenceId);
                reportOneLinkGeneratingResponse(false, s, linkParameter);
            }
        });
    }

    /**
     * Copies every key of parameter into a string map and adds the outcome before sending it as a
     * "UADeeplink" event. On success, link L adds af_one_link_generated=L and
     * Deeplink_result="11". On failure only Deeplink_result="12" is added, and the response text
     * is left out.
     */
    private void reportOneLinkGeneratingResponse(boolean success, String response, JSONObject parameter) {
        if(parameter != null) {
            HashMap<String, String> reportInfo = new HashMap<String, String>(parameter.length());
            Iterator<String> it = parameter.keys();
            while (it.hasNext()) {
                String key = it.next();
                reportInfo.put(key, parameter.optString(key));
            }
            if(success) {
                reportInfo.put("af_one_link_generated", response);
                reportInfo.put("Deeplink_result","11");
            } else {
                reportInfo.put("Deeplink_result","12");
            }
            INTLSDK.Analytics.reportAFDeepLinkEvent("UADeeplink", reportInfo, "");
        }
    }
}
