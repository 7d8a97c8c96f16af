/*
 * Connects Twitter web login to the plugin's auth interface. login() stores the request parameters
 * in a field, registers an activity-event handler under key 1 in TwitterLifeCycleObserver's queue,
 * and clears cookies when asked. It then starts TwitterWrapper.login with the configured web URL
 * and a callback built once in the constructor. That callback reads the stored parameters, so
 * login must run before the wrapper calls it, and a later login replaces the parameters that
 * earlier callbacks would read. A session with token and secret yields a JSON payload on callback
 * 106; failures, cancels and destroyed activities go out on 101.
 */
package com.fenvitix.auth;

import android.content.Intent;
import android.text.TextUtils;

import com.fenvitix.TwitterLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.common.TwitterUtil;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.fenvitix.wrapper.TwitterWrapper;
import com.fenvitix.wrapper.TwitterWrapperCallback;
import com.fenvitix.wrapper.TwitterWrapperSession;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterAuth implements AuthInterface {

    /**
     * Channel name and ID written into the success payload by fillParamsWithAccessToken.
     */
    public static final String TWITTER_CHANNEL = "Twitter";
    public static final int TWITTER_CHANNELID = 9;

    /**
     * Config keys looked up in the constructor through INTLConfig.getConfig with an empty default.
     */
    private static final String INTL_TWITTER_CONSUMER_KEY = "TWITTER_CONSUMER_KEY";
    private static final String INTL_TWITTER_CONSUMER_SECRET = "TWITTER_CONSUMER_SECRET";
    /**
     * Key read from extra_json both to decide on a logout before login and to copy the flag into
     * the success payload.
     */
    private final String CLEAR_TWITTER_COOKIE = "clearTwitterCookie";

    private TwitterWrapperCallback loginCallback;
    /**
     * Set by login and read by loginCallback; it is null until the first login, so the callback
     * depends on login having run.
     */
    private INTLBaseParams paramsInfo;
    private final String TWITTER_LOGIN_REPORT_TYPE ="TwitterLogin";
    private  final String LABEL_TWITTER_WEB_LOGIN_URL = "TWITTER_WEB_LOGIN_URL";
    private final String DEFAULT_TWITTER_WEB_LOGIN_URL = "https://image.fenvitix.com/v2/release/"
            + "jssdk/twitterlogin.html";
    private final String LABEL_GAME_ID = "GAME_ID";


    /**
     * Initializes TwitterUtil, reads the consumer key and secret from the config
     * and creates the login callback.
     */
    public TwitterAuth(final String seqID) {
        INTLLog.i("[ " + seqID + "] TwitterLogin initialize start ");

        TwitterUtil.initialize(seqID);
        INTLConfig.getConfig(INTL_TWITTER_CONSUMER_KEY, "");
        INTLConfig.getConfig(INTL_TWITTER_CONSUMER_SECRET, "");
        // One callback serves every login on this instance; it identifies the request only through
        // paramsInfo.
        loginCallback = new TwitterWrapperCallback() {
            @Override
            public void onSuccess(TwitterWrapperSession result) {
                if (null != result) {
                    String userId = result.getUserId();
                    // The user's name stays out of the log.
                    INTLLog.i("[ " + paramsInfo.seq_id_ + " ] Twitter success data, userId : " + userId);
                    String authToken = result.getAuthToken();
                    String authSecret = result.getAuthTokenSecret();

                    // Both token and secret must be non-empty; a null session or an empty value
                    // falls through to the 9999 error below.
                    if (!EmptyUtils.isEmpty(authToken) && !EmptyUtils.isEmpty(authSecret)) {
                        fillParamsWithAccessToken(paramsInfo.extra_json_,
                                paramsInfo.method_id_,
                                paramsInfo.seq_id_, authToken, authSecret);
                        return;
                    }
                }
                INTLLog.e("[ " + paramsInfo.seq_id_ + " ] Twitter login success, but return empty "
                        + "TwitterSession | TwitterAuthToken");
                IT.onPluginRetCallback(101,
                        new INTLAuthResult(paramsInfo.method_id_,
                                9999, "Twitter error occur",
                                -1,
                                "Twitter login success, but return empty TwitterSession | TwitterAuthToken"),
                        paramsInfo.seq_id_);
            }

            @Override
            public void onFailure(int code, String msg) {
                INTLLog.e("[ " + paramsInfo.seq_id_ + " ] Twitter login failure, code : "
                        + code + ", msg : " + msg);
                // Worked cases: code 0 or -2 is sent as status 2 with code 1; 1501 is sent as
                // status 1501 with code 1501; any other code, e.g. 7, keeps status 9999 and code
                // 7. The message always begins with "Cancelled".
                int callbackStatus = 9999;

                // codes 0 and -2 are reported as a cancel with code 1
                if (0 == code ||
                        -2 == code) {
                    code = 1;
                    callbackStatus = 2;
                } else if (1501 == code) {
                    callbackStatus = 1501;
                }
                INTLAuthResult result = new INTLAuthResult(
                        paramsInfo.method_id_,
                        callbackStatus,
                        code,
                        "Cancelled" + msg);
                IT.onPluginRetCallback(101, result, paramsInfo.seq_id_);
            }
        };
    }

    @Override
    public void login(final INTLBaseParams params, String permissions) {
        INTLLog.i("[ " + params.seq_id_ + " ] methodID : " + params.method_id_
                + ", Twitter login with permissions : " + permissions);
        // Must be assigned before TwitterWrapper.login starts, since the callback reads it.
        paramsInfo = params;
        {
            // An empty URL fails with status 11 before any handler is registered or the report log
            // is written.
            String twitterLoginUrl = INTLConfig.getTwitterUrl();
            if (EmptyUtils.isEmpty(twitterLoginUrl)) {
                IT.onPluginRetCallback(101,
                        new INTLAuthResult(
                                params.method_id_,
                                11,
                                "Twitter using web login but login url is empty",
                                -1,
                                ""), params.seq_id_);
                INTLLog.i("[ " + params.seq_id_ +
                        " ] Twitter using web login but login url is empty");
                return;
            }
            INTLLog.i("[ " + params.seq_id_ +
                    " ] TwitterLoginUsingWeb, TwitterWeb login with url: " + twitterLoginUrl);
            // Registered before the login starts so that result and destroy events reach it; the
            // flag keeps onDestroy from reporting a cancel once a Twitter result has been handled.
            TwitterLifeCycleObserver.mActivityMessageQueue.put(1, new IActivityEventHandler() {

                // callback status is true if twitter callback
                private boolean bActivityCallbackFlag = false;

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    INTLLog.i("[ " + params.seq_id_ + " ] Twitter onActivityResult, requestCode : "
                            + requestCode + ", resultCode : " + resultCode);
                    if (requestCode == TwitterWrapper.getRequestCode()) {
                        // A null intent is reported as a cancel; the flag, the forwarding and the
                        // removal below still run.
                        if (null == data) {
                            IT.onPluginRetCallback(101,
                                    new INTLAuthResult(params.method_id_,
                                            2,
                                            "Cancelled", -1,
                                            "activity destroyed with out twitter callback"),
                                    params.seq_id_);
                        }
                        // Set before forwarding, so a later destroy event does not send another
                        // cancel.
                        bActivityCallbackFlag = true;
                        TwitterWrapper.onActivityResult(requestCode, resultCode, data);
                        TwitterLifeCycleObserver.mActivityMessageQueue.delete(1);
                    }
                }

                @Override
                public void onDestroy() {
                    INTLLog.i("[ " + params.seq_id_ + " ] Twitter lifecycle onDestroy");
                    // Runs on the first destroy before a result, then removes itself. A cancel is
                    // reported only if no result with the Twitter request code arrived first.
                    TwitterWrapper.cancelAuthorize();
                    if (!bActivityCallbackFlag) {
                        IT.onPluginRetCallback(101,
                                new INTLAuthResult(params.method_id_,
                                        2,
                                        "Cancelled", -1,
                                        "activity destroyed with out twitter callback"),
                                params.seq_id_);
                    }
                    TwitterLifeCycleObserver.mActivityMessageQueue.delete(1);
                }
            });
            // A malformed extra_json is only logged, and login still proceeds.
            try {
                if (!TextUtils.isEmpty(params.extra_json_)) {
                    JSONObject extraJson = new JSONObject(params.extra_json_);
                    // 清理了twitter的cookie
                    if (extraJson.has(CLEAR_TWITTER_COOKIE)
                            && extraJson.getBoolean(CLEAR_TWITTER_COOKIE)) {
                        // With extra_json {"clearTwitterCookie":true}, the wrapper's logout runs
                        // before the new login starts.
                        TwitterWrapper.logout(INTLSDK.getActivity().getApplicationContext());
                    }
                }
            } catch (JSONException oe) {
                INTLLog.e("[ " + params.seq_id_ + " ] Twitter login json op error : " + oe.getMessage());
            }
            // The outcome arrives later through loginCallback and the handler; this method returns
            // right after starting the login.
            TwitterWrapper.login(INTLSDK.getActivity(), twitterLoginUrl, loginCallback);
            IT.reportLog(TWITTER_LOGIN_REPORT_TYPE, params.seq_id_);
            return;
        }
    }

    @Override
    public void logout(final INTLBaseParams params) {
        // Logs out through the wrapper, then reports code 0 on callback 105 with method ID 107
        // instead of the caller's method ID.
        TwitterWrapper.logout(INTLSDK.getActivity().getApplicationContext());
        INTLLog.i("[ " + params.seq_id_ + " ] Twitter logout success");
        IT.onPluginRetCallback(105, new INTLResult(107,
                0), params.seq_id_);

        // Logout reuses the login report tag.
        IT.reportLog(TWITTER_LOGIN_REPORT_TYPE, params.seq_id_);
    }

    @Override
    public int getAuthOverTime() {
        INTLLog.i("getAuthOverTime from channel twitter");
        // Delegates to INTLAuth, passing the package name shown and the value 45.
        return INTLAuth.getPluginAuthOverTime("com.twitter.android",
                45);
    }

    /**
     * Builds the success payload, e.g.
     * {"oauth_token":"t","oauth_secret":"s","clearTwitterCookie":true}, and sends it on callback
     * 106.
     */
    private void fillParamsWithAccessToken(String extra_json, int methodID, String seqID,
                                           String oauth_token, String oauth_secret) {
        INTLAuthPluginResult pluginResult = new INTLAuthPluginResult(methodID);
        pluginResult.channel_ = TWITTER_CHANNEL;
        pluginResult.channelid_ = TWITTER_CHANNELID;
        pluginResult.ret_code_ = 0;
        pluginResult.ret_msg_ = IT.getRetMsg(pluginResult.ret_code_);
        JSONObject object = new JSONObject();
        try {
            object.put("oauth_token", oauth_token);
            object.put("oauth_secret", oauth_secret);
            if (!TextUtils.isEmpty(extra_json)) {
                JSONObject extraJson = new JSONObject(extra_json);
                INTLLog.e("[ " + seqID + " ] Twitter extraJson has clearTwitterCookie  : "
                        + extraJson.has(CLEAR_TWITTER_COOKIE));
                // The flag is copied only when the key is present; getBoolean throws JSONException
                // for a value that is neither a boolean nor the string "true" or "false".
                if (extraJson.has(CLEAR_TWITTER_COOKIE)) {
                    object.put(CLEAR_TWITTER_COOKIE,
                            extraJson.getBoolean(CLEAR_TWITTER_COOKIE));
                }
            }
            pluginResult.plugin_data_ = object.toString();
        } catch (JSONException oe) {
            INTLLog.e("[ " + seqID + " ] Twitter login json op error : " + oe.getMessage());
            // A malformed extra_json only loses the flag; the token and secret are still sent.
            pluginResult.plugin_data_ = object.toString();
        }
        INTLLog.i("[ " + seqID + " ] Twitter methodID : " + methodID
                + ", pluginResult : " + pluginResult.toString());
        IT.onPluginRetCallback(106, pluginResult, seqID);
    }
}
