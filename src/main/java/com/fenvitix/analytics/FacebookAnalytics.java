/*
 * Sends SDK analytics to the Facebook AppEvents library. init initializes Facebook through
 * FacebookUtil, asks for any deferred app link and logs a "channel_start" event. Events and
 * purchases each build a Bundle holding an "xwid" value from IT.getUUId() plus the caller's
 * params, and both require a non-empty event name and a current activity. A fetched deferred link
 * is forwarded to INTLDeepLink with its argument Bundle flattened to JSON. Login and logout
 * notifications do nothing.
 */
package com.fenvitix.analytics;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.deeplink.INTLDeepLink;
import com.fenvitix.common.FacebookUtil;
import com.fenvitix.core.analytics.AnalyticsInterface;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAnalytics implements AnalyticsInterface {


    @Override
    public void init() {
        INTLLog.i("Facebook Analytics init");
        FacebookUtil.initialize("");
        fetchDeferredDeepLink();
        reportEvent(IT.createSequenceId(), "channel_start", null, "");
    }

    /**
     * Returns after logging an error when the event name is empty or no activity exists. Params
     * are copied after "xwid", so a caller key "xwid" replaces the generated value.
     */
    @Override
    public void reportEvent(final String seqID, final String eventName, final HashMap<String, String> params, final String extraJson) {
        INTLLog.i("[ "+seqID+" ] reportEvent eventName : " + eventName + ", params : "
                + (null == params ? "NULL" : params.toString())
                + " extraJson : " + extraJson);
        // 调用对应SDK接口上报事件
        if (EmptyUtils.isEmpty(eventName)) {
            INTLLog.e("[ "+seqID+"] must specify the eventName");
            return;
        }

        if (null == INTLSDK.getActivity()) {
            INTLLog.e("[ "+seqID+"] must execute INTLSDK.initialize() first !!!");
            return;
        }

        AppEventsLogger logger = AppEventsLogger.newLogger(INTLSDK.getActivity());

        Bundle facebookParams = new Bundle();

        String xWid = IT.getUUId();
        facebookParams.putString("xwid", xWid);
        INTLLog.i("[ seqID=" + seqID + " ] xwid=" + xWid);

        if (null != params && params.size() > 0) {
            INTLLog.i("[" + seqID + "] Facebook report with eventName : " + eventName + " and has parameters");
            for (Map.Entry<String, String> entry : params.entrySet()) {
                facebookParams.putString(entry.getKey(), entry.getValue());
            }
        }
        logger.logEvent(eventName, facebookParams);
    }

    /**
     * The amount string is parsed as a double and wrapped in BigDecimal, so "4.99" becomes 4.99.
     * currencyType goes to Currency.getInstance, so it must be an ISO 4217 code such as "USD".
     */
    @Override
    public void reportRevenue(String seqID,String eventName, String currencyType, String amount, HashMap<String, String> params, String extraJson) {
        INTLLog.i("[ "+seqID+" ] reportRevenue eventName : " + eventName + ", currency : " + currencyType + ", revenueValue : " + amount + ", params : " + (null == params ? "NULL" : params.toString()) + ", extraJson : " + extraJson);
        if (EmptyUtils.isEmpty(eventName)) {
            INTLLog.e("[ "+seqID+"] must specify the eventName");
            return;
        }

        if (null == INTLSDK.getActivity()) {
            INTLLog.e("[ "+seqID+"] must execute INTLSDK.initialize() first !!!");
            return;
        }

        AppEventsLogger logger = AppEventsLogger.newLogger(INTLSDK.getActivity());

        INTLLog.i("[" + seqID + "] Facebook report with eventName : " + eventName + " and has parameters");
        Iterator<Map.Entry<String, String>> iterator = null;
        if (params != null) {
            iterator = params.entrySet().iterator();
        }

        Bundle facebookParams = new Bundle();
        String xWid = IT.getUUId();
        INTLLog.i("[ seqID=" + seqID + " ] xwid=" + xWid);
        facebookParams.putString("xwid",xWid);
        // A null params map leaves the iterator null, so only "xwid" is sent.
        while (iterator != null && iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
                facebookParams.putString(entry.getKey(), entry.getValue());
        }
        logger.logPurchase(BigDecimal.valueOf(Double.parseDouble(amount)), Currency.getInstance(currencyType), facebookParams);
    }

    /**
     * Returns the anonymous device GUID that AppEventsLogger keeps for the current activity.
     */
    @Override
    public String getUAID() {
        INTLLog.i("Facebook getUAID");
        AppEventsLogger.newLogger(INTLSDK.getActivity());
        return AppEventsLogger.getAnonymousAppDeviceGUID(INTLSDK.getActivity());
    }

    @Override
    public void onLoginNotify(INTLAuthResult authResult) {

    }

    @Override
    public void onLogoutNotify() {

    }

    /**
     * A null result is only logged. Otherwise the target URI, or "" when it is null, is forwarded
     * as deferred with source "Facebook" along with the argument Bundle as JSON.
     */
    private void fetchDeferredDeepLink(){
        AppLinkData.fetchDeferredAppLinkData(INTLSDK.getActivity(),
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        if (appLinkData == null){
                            INTLLog.i("onDeferredAppLinkDataFetched: null");
                        } else {
                            INTLLog.d("onDeferredAppLinkDataFetched: uri: " + appLinkData.getTargetUri() +
                                    ", AppLinkData: " + appLinkData.getAppLinkData() +
                                    ", isAutoAppLink: " + appLinkData.isAutoAppLink() +
                                    ", PromotionCode: " + appLinkData.getPromotionCode() +
                                    ", Ref: " + appLinkData.getRef() +
                                    ", RefererData: " + appLinkData.getRefererData() +
                                    ", ArgumentBundle: " + appLinkData.getArgumentBundle() +
                                    ", isAutoAppLink:" + appLinkData.isAutoAppLink());
                            INTLLog.i("Fetch facebook deferred deep link, targetUri=" + appLinkData.getTargetUri() + ", bundle=" + convertToJson(appLinkData.getArgumentBundle()));
                            INTLDeepLink.receive(appLinkData.getTargetUri() == null ? "" : appLinkData.getTargetUri().toString(), "Facebook", true, convertToJson(appLinkData.getArgumentBundle()).toString());
                        }
                    }
                }
        );
    }

    /**
     * 将Bundle转换为JSONObject
     */
    private JSONObject convertToJson(Bundle b){
        // A null bundle gives an empty object. Nested Bundles become nested objects through
        // recursion, other non-null values are stored as strings, and null values are skipped. On
        // a JSONException, the keys added so far are kept.
        JSONObject jsonObject = new JSONObject();
        if (b == null){
            return jsonObject;
        }
        try {
            for (String key: b.keySet()){
                Object object = b.get(key);
                if (object instanceof  Bundle){
                    jsonObject.put(key, convertToJson((Bundle)object));
                }else {
                    if (object != null) {
                        jsonObject.put(key, object.toString());
                    }
                }
            }
        }
        catch (JSONException e){
            INTLLog.w("convertToJsonString error: " + e.getMessage() + " bundle: " + b);
        }
        return jsonObject;
    }
}
