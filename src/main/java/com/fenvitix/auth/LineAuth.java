/*
 * Connects the LINE Login SDK to the plugin's auth interface. login() registers an activity-result
 * handler under key 1 in LineLifeCycleObserver's queue, builds the scope list, and launches the
 * LINE login activity with request code 14. When the result comes back, the handler turns the
 * LineLoginResult into an access-token payload or an error, and reports it through
 * IT.onPluginRetCallback. logout() calls the API client on a worker thread. login and logout both
 * check the client taken from LineUtil first; when it is null, each reports the configuration
 * error instead of calling the SDK.
 */
package com.fenvitix.auth;

import android.content.Intent;

import com.fenvitix.LineLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.common.LineUtil;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class LineAuth implements AuthInterface {
    /**
     * Tag passed to IT.reportLog once a login gets past scope building, whether the launch
     * succeeded or threw.
     */
    private final String LINE_LOGIN_REPORT_TYPE ="LineLogin";
    /**
     * Request code for startActivityForResult; the handler in setLineLoginCallback acts only on
     * results carrying this code.
     */
    private final int LINE_LOGIN_REQUEST_CODE = 14;
    /**
     * Line API client taken from LineUtil.
     */
    private LineApiClient lineApiClient;
    /**
     * Initializes LineUtil and keeps its Line API client.
     */
    public LineAuth(final String seqID) {
        INTLLog.i("[ " + seqID + "] LineLogin initialize start ");
        if (null == lineApiClient) {
            LineUtil.initialize(seqID);
            lineApiClient = LineUtil.lineApiClient;
        }
    }

    @Override
    public void login(final INTLBaseParams params, String permissions) {
        INTLLog.i("[ " + params.seq_id_ + " ] methodID : " + params.method_id_
                + ", Line login with permissions : " + permissions + ", extra : " + params.extra_json_);

        // Only logs the flag's state; neither branch changes how login proceeds.
        if (LineUtil.checkSDKVersionIsEnable()) {
            INTLLog.i("[ " + params.seq_id_ + " ] " + "LINE_CHECK_SDK_VERSION_ENABLE is 1 ");
        } else {
            INTLLog.i("[ " + params.seq_id_ + " ] " + "LINE_CHECK_SDK_VERSION_ENABLE is 0 ");
        }

        // A null client is reported with codes 17 and 13, and the method returns before any
        // handler is registered or any report log is written.
        if (lineApiClient == null) {
            INTLAuthResult loginResult = new INTLAuthResult(params.method_id_, 17,
                    13,
                    "make sure LINE_CHANNEL_ID in 'assets/INTLConfig.ini'");
            loginResult.channel_ = "Line";
            loginResult.channelid_ = LineUtil.INTL_LINE_CHANNELID;
            IT.onPluginRetCallback(101, loginResult, params.seq_id_);
            return;
        }
        // The handler goes into the queue before the intent starts, so it is already in place when
        // the activity result arrives.
        setLineLoginCallback(params.seq_id_, params.method_id_);
        List<Scope> scopes = new ArrayList<>();
        // An empty permission string falls back to the profile and OpenID Connect scopes.
        if (EmptyUtils.isEmpty(permissions)) {
            scopes.add(Scope.PROFILE);
            scopes.add(Scope.OPENID_CONNECT);
        } else {
            // Splits on commas without trimming, so "profile,openid" gives two clean entries while
            // "profile, openid" keeps a leading space on the second.
            String[] channelPermissionList = permissions.split(",");
            List<String> permissionList = new ArrayList<>();
            Collections.addAll(permissionList, channelPermissionList);
            try {
                // A conversion failure is reported with 1000/1000 and returns before the intent is
                // launched or the report log is written; the handler registered above stays in the
                // queue.
                scopes = Scope.convertToScopeList(permissionList);
            } catch (Exception e) {
                INTLLog.e("[ " + params.seq_id_ + " ] catch exception : " + e.getMessage());
                INTLAuthResult loginResult = new INTLAuthResult(params.method_id_,
                        1000,
                        1000,
                        "catch exception : " + e.getMessage());
                loginResult.channelid_ = LineUtil.INTL_LINE_CHANNELID;
                loginResult.channel_ = "Line";
                IT.onPluginRetCallback(101, loginResult, params.seq_id_);
                return;
            }
        }
        // Any exception while building the params or launching the activity is reported with 9999
        // and 1000, and execution then continues to the report log.
        try {
            LineAuthenticationParams.Builder builder = new LineAuthenticationParams.Builder().scopes(scopes);

            INTLLog.i("[ " + params.seq_id_ + " ] lineLogin with permission : " +
                    Arrays.deepToString(scopes.toArray()));

            // The channel ID is read from LineUtil at call time, not taken from the stored client.
            Intent loginIntent = LineLoginApi.getLoginIntent(
                    INTLSDK.getActivity(),
                    LineUtil.getLineChannelID(),
                    builder.build());
            INTLSDK.getActivity().startActivityForResult(loginIntent, LINE_LOGIN_REQUEST_CODE);
        } catch (Exception e) {
            INTLLog.e("[ " + params.seq_id_ + " ] loginWithPermissions error, Exception : " + e.getMessage());
            INTLAuthResult result = new INTLAuthResult(params.method_id_,
                    9999,
                    "line error occur",
                    1000, e.getMessage());
            result.channel_ = "Line";
            result.channelid_ = LineUtil.INTL_LINE_CHANNELID;
            IT.onPluginRetCallback(101, result, params.seq_id_);
        }

        // Reached after a launch or a launch failure, but not after the early returns above.
        IT.reportLog(LINE_LOGIN_REPORT_TYPE, params.seq_id_);
    }

    @Override
    public void logout(final INTLBaseParams params) {
        if (LineUtil.checkSDKVersionIsEnable()) {
            INTLLog.i("[ " + params.seq_id_ + " ] " + "LINE_CHECK_SDK_VERSION_ENABLE is 1 ");
        } else {
            INTLLog.i("[ " + params.seq_id_ + " ] " + "LINE_CHECK_SDK_VERSION_ENABLE is 0 ");
        }

        // Same configuration error as in login, but sent as a plain INTLResult on callback 105.
        if (lineApiClient == null) {
            IT.onPluginRetCallback(105,
                    new INTLResult(params.method_id_, 17,
                            13,
                            "make sure LINE_CHANNEL_ID in 'assets/INTLConfig.ini'"), params.seq_id_);
            return;
        }

        // LineApiClient.logout() is a blocking network call, so it runs on a new thread; callback
        // 105 and the log line are therefore issued from that thread, not the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                lineApiClient.logout();
                IT.onPluginRetCallback(105,
                        new INTLResult(params.method_id_,
                        0), params.seq_id_);
                INTLLog.i("[ " + params.seq_id_ + " ] Line logout success");
            }
        }).start();
    }

    @Override
    public int getAuthOverTime() {
        INTLLog.i("getAuthOverTime from channel line");
        // Delegates to INTLAuth, passing the package name shown and the value 45.
        return INTLAuth.getPluginAuthOverTime("jp.naver.line.android",
                45);
    }

    private void setLineLoginCallback(final String seqID, final int methodId) {
        INTLLog.i("[ " + seqID + " ] setLineLoginCallback is start");
        // The handler stays at key 1 until a result with request code 14 arrives or the activity
        // is destroyed; results with other codes leave it in place.
        LineLifeCycleObserver.mActivityMessageQueue.put(1, new IActivityEventHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                INTLLog.i("[ " + seqID + " ] setLineLoginCallback onActivityResult, requestCode : " + requestCode
                        + ", resultCode : " + resultCode);
                if (requestCode == LINE_LOGIN_REQUEST_CODE) {
                    // Removed before parsing, so one login delivers at most one callback through
                    // this handler.
                    LineLifeCycleObserver.mActivityMessageQueue.delete(1);
                    LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
                    INTLLog.i("[ " + seqID + " ] result.getResponseCode() : " + result.getResponseCode());
                    // SUCCESS goes out on callback 106 with a plugin payload; every other response
                    // code goes out on 101 as an INTLAuthResult.
                    switch (result.getResponseCode()) {
                        case SUCCESS:
                            INTLAuthPluginResult pluginResult = new INTLAuthPluginResult(methodId);
                            pluginResult.channel_ = "Line";
                            pluginResult.channelid_ = LineUtil.INTL_LINE_CHANNELID;
                            pluginResult.ret_code_ = 0;
                            pluginResult.ret_msg_ = IT.getRetMsg(pluginResult.ret_code_);
                            JSONObject resultData = new JSONObject();
                            try {
                                // Payload example: {"access_token":"<token>"}; if reading the
                                // credential or the put throws, the catch reports 1000/1000 on 101
                                // instead of sending 106.
                                resultData.put("access_token", result.getLineCredential().getAccessToken()
                                        .getTokenString());
                                pluginResult.plugin_data_ = resultData.toString();
                            } catch (Exception e) {
                                INTLLog.e("[ " + seqID + " ] catch exception : " + e.getMessage());
                                INTLAuthResult loginResult = new INTLAuthResult(methodId,
                                        1000,
                                        1000,
                                        "catch excption : " + e.getMessage());
                                loginResult.channel_ = "Line";
                                loginResult.channelid_ = LineUtil.INTL_LINE_CHANNELID;
                                IT.onPluginRetCallback(101, loginResult, seqID);
                                return;
                            }
                            INTLLog.i("[ " + seqID + " ] pluginResult = " + pluginResult.toString());
                            IT.onPluginRetCallback(106, pluginResult, seqID);
                            break;
                        case CANCEL:
                        case AUTHENTICATION_AGENT_ERROR:
                            // Login canceled by user or 3rd-party authentication app.
                            INTLLog.i("[ " + seqID + " ] Line Login Cancel by user");
                            // Status 2 marks a cancel, and the SDK response code's enum ordinal
                            // goes in as the second code, so the caller can tell CANCEL from
                            // AUTHENTICATION_AGENT_ERROR.
                            INTLAuthResult loginResult = new INTLAuthResult(methodId,
                                    2,
                                    result.getResponseCode().ordinal(), "Cancelled");
                            loginResult.channel_ = "Line";
                            loginResult.channelid_ = LineUtil.INTL_LINE_CHANNELID;
                            IT.onPluginRetCallback(101, loginResult, seqID);
                            break;
                        case SERVER_ERROR:
                        case NETWORK_ERROR:
                        case INTERNAL_ERROR:
                        default:
                            //Login FAILED due to an error.
                            INTLLog.i("[ " + seqID + " ] An authentication agent error occurred.");
                            // Every remaining response code lands here with status 9999 and its
                            // enum ordinal.
                            INTLAuthResult result4LoginFail = new INTLAuthResult(methodId,
                                    9999, result.getResponseCode().ordinal(),
                                    "An authentication agent error occurred. ");
                            result4LoginFail.channelid_ = LineUtil.INTL_LINE_CHANNELID;
                            result4LoginFail.channel_ = "Line";
                            IT.onPluginRetCallback(101, result4LoginFail, seqID);
                            break;
                    }
                }
            }

            @Override
            public void onDestroy() {
                INTLLog.i("[ " + seqID + " ] setLineLoginCallback onDestroy");
                // Drops the handler if the activity goes away before a result arrives; no failure
                // callback is sent in that case.
                LineLifeCycleObserver.mActivityMessageQueue.delete(1);
            }
        });
    }
}
