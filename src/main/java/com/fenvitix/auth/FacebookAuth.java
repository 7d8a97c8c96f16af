/*
 * Signs users in through the Facebook SDK's LoginManager and reports each outcome through
 * IT.onPluginRetCallback. login first logs out any earlier Facebook session and builds the
 * read-permission list. It then puts a handler under key 1 in FacebookLifeCycleObserver's shared
 * queue so the SDK's CallbackManager receives the login activity result, registers success, cancel
 * and error callbacks, and starts the login. Success sends the access token and the configured app
 * id as plugin data with code 106. Failures go through notifyError, which the
 * handleErrorInternally flag from the extra JSON switches between an error result with code 101
 * and a Facebook-tagged plugin result with code 106.
 */
package com.fenvitix.auth;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fenvitix.FacebookLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.common.FacebookUtil;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAuth implements AuthInterface {

    /**
     * Type name passed to IT.reportLog once each login attempt has been started.
     */
    private final String FACEBOOK_LOGIN_REPORT_TYPE = "FacebookAuth";
    /**
     * Key read as a boolean from the extra JSON of a login request to choose how its errors are
     * delivered.
     */
    private final String HANDLE_ERROR_INTERNALLY = "handleErrorInternally";

    /**
     * Logs the start and calls FacebookUtil.initialize with the sequence id.
     */
    public FacebookAuth(String seq_id) {
        INTLLog.i("[ " + seq_id +"] Facebook Login initialize start");
        FacebookUtil.initialize(seq_id);
    }

    @Override
    public void login(final INTLBaseParams params, String permissions) {
        INTLLog.i("[ " + params.seq_id_ + " ]" + " methodID : " + params.method_id_ + ", login with permissions : " + permissions
                + ", extra : " + params.extra_json_);

        boolean handleErrorInternally = IT.getJsonBoolean(params.extra_json_, HANDLE_ERROR_INTERNALLY);

        try {
            // Clears any earlier Facebook session before the new login; if this throws, a 1501
            // error is reported and the login does not start.
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            e.printStackTrace();
            handleLogOutError(params, e.getMessage(), handleErrorInternally);
            return;
        }

        List<String> readPermissionList = new ArrayList<>();

        // A null or empty permissions string skips splitting, so the default list below is used.
        if (EmptyUtils.isNonEmpty(permissions)) {
            String permissionString = permissions.trim();
            // The split happens at each comma, with any whitespace around it, so "email,
            // public_profile" gives two entries.
            String[] permissionArray = permissionString.split("\\s*,\\s*");
            Collections.addAll(readPermissionList, permissionArray);
        }

        // With no permissions given, the login asks for "email" and "public_profile".
        if (readPermissionList.size() == 0) {
            readPermissionList.add("email");
            readPermissionList.add("public_profile");
        }

        INTLLog.i("[ " + params.seq_id_ + " ]" + " facebook permission list : " + Arrays.deepToString(readPermissionList.toArray()));

        // Each login gets its own CallbackManager, bound both to the activity handler and to the
        // callback registration below.
        final CallbackManager callbackManager = CallbackManager.Factory.create();

        // Key 1 in the shared queue is overwritten by each login, and the handler removes that key
        // after the first activity result or on destroy, so later results are no longer forwarded.
        FacebookLifeCycleObserver.mActivityMessageQueue.put(1,
                new IActivityEventHandler() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        INTLLog.i("[ " + params.seq_id_ + " ]" + " onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);
                        callbackManager.onActivityResult(requestCode, resultCode, data);
                        FacebookLifeCycleObserver.mActivityMessageQueue.delete(1);
                    }

                    @Override
                    public void onDestroy() {
                        INTLLog.i("[ " + params.seq_id_ + " ]" + " onDestroy");
                        FacebookLifeCycleObserver.mActivityMessageQueue.delete(1);
                    }
                });

        // The callback is registered on the shared LoginManager instance with this login's
        // CallbackManager, and its handlers capture this call's params and flag.
        LoginManager.getInstance().registerCallback(callbackManager,

                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        INTLLog.i("[ " + params.seq_id_ + " ]" + " onSuccess");
                        notifyLoginParams(params.seq_id_, params.method_id_, loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        INTLLog.i("[ " + params.seq_id_ + " ]" + " onCancel");

                        // A cancel is treated as a failure and passes through notifyError, so it
                        // follows the same flag as real errors.
                        INTLAuthResult result = new INTLAuthResult(params.method_id_,
                                2,
                                2,
                                "Cancelled");


                        notifyError(result, params.seq_id_, handleErrorInternally);

                    }

                    @Override
                    public void onError(FacebookException error) {
                        INTLLog.w("[ " + params.seq_id_ + " ]" + " onError,  msg : " + error.getMessage());

                        // SDK errors are reported with 9999 and a fixed message, with the SDK's
                        // own message passed as the last argument.
                        INTLAuthResult result = new INTLAuthResult(params.method_id_,
                                9999, "facebook error occur", -1, error.getMessage());
                        notifyError(result, params.seq_id_, handleErrorInternally);
                    }
                });

        // If starting the login throws, an error with 11 and the exception message is reported,
        // and the code still goes on to the report log below.
        try {
            LoginManager.getInstance().logInWithReadPermissions(INTLSDK.getActivity(), readPermissionList);
        } catch (Exception e) {
            INTLLog.w("[ " + params.seq_id_ + " ]" + " logInWithReadPermissions error, message : " + e.getMessage());
            notifyError(new INTLAuthResult(params.method_id_, 9999, "facebook error occur", 11, e.getMessage()),
                    params.seq_id_, handleErrorInternally);
        }

        // Runs after the login start, whether or not starting it threw.
        IT.reportLog(FACEBOOK_LOGIN_REPORT_TYPE, params.seq_id_);
    }

    private void handleLogOutError(INTLBaseParams params, String message, boolean handleErrorInternally) {
        // Uses 1501 for both codes of the result and carries the exception message.
        notifyError(new INTLAuthResult(params.method_id_,
                1501, "facebook error occur", 1501,
                message), params.seq_id_, handleErrorInternally);
    }

    @Override
    public void logout(final INTLBaseParams baseParams) {
        // Logout errors are always sent as callback 101, because the handle-internally flag is
        // passed as false.
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            e.printStackTrace();
            handleLogOutError(baseParams, e.getMessage(), false);
            return;
        }
        INTLLog.i("[ " + baseParams.seq_id_ + " ]" + " logout success");
        // A successful logout reports callback 105 with an INTLResult of 107 and 0.
        IT.onPluginRetCallback(105, new INTLResult(107, 0), baseParams.seq_id_);
    }

    @Override
    public int getAuthOverTime() {
        INTLLog.i("getAuthOverTime from channel faceBook");
        // The timeout comes from INTLAuth, keyed by the Facebook app package name with 45 passed
        // along.
        return INTLAuth.getPluginAuthOverTime("com.facebook.katana", 45);
    }

    private void notifyLoginParams(String seq_id,
                                   int methodID,
                                   AccessToken accessToken) {
        JSONObject accessDataJson;
        // The success result carries return code 0 with its matching message from IT.getRetMsg,
        // and the Facebook channel name and id.
        final INTLAuthPluginResult pluginResult = new INTLAuthPluginResult(methodID);
        pluginResult.channel_ = "Facebook";
        pluginResult.channelid_ = FacebookUtil.FACEBOOK_CHANNELID;
        pluginResult.ret_code_ = 0;
        pluginResult.ret_msg_ = IT.getRetMsg(0);

        accessDataJson = new JSONObject();
        String fbAppId = "";
        try {
            fbAppId = INTLConfig.getConfig("FACEBOOK_APP_ID", "");
            // Plugin data is a JSON string with access_token from the SDK token and app_id from
            // FACEBOOK_APP_ID, which falls back to an empty string.
            accessDataJson.put("access_token", accessToken.getToken());
            accessDataJson.put("app_id", fbAppId);
            pluginResult.plugin_data_ = accessDataJson.toString();
        } catch (JSONException e) {
            INTLLog.w("[ " + seq_id + " ]" + " login json op error: " + e.getMessage());
        }

        // The plugin result carries the access token, so only its return code is logged
        INTLLog.i("[ " + seq_id + " ]" + " methodID : " + methodID + ", ret_code : " + pluginResult.ret_code_ + ", graph domain : " + accessToken.getGraphDomain());

        IT.onPluginRetCallback(106,
                pluginResult, seq_id);
    }

    private void notifyError(INTLAuthResult result, String seq_id, boolean handleErrorInternally) {
        // Without the flag, the error result goes out as-is with callback 101; with it, the error
        // is wrapped as a plugin result and sent with 106, the same code used for success.
        if (!handleErrorInternally) {
            IT.onPluginRetCallback(101,
                    result, seq_id);
        } else {
            try {
                // The plugin result is rebuilt from the error's JSON form, so its fields match the
                // error; if that conversion throws, only a warning is logged and no callback is
                // sent.
                final INTLAuthPluginResult pluginResult = new INTLAuthPluginResult(result.toJSONObject());
                pluginResult.channel_ = "Facebook";
                pluginResult.channelid_ = FacebookUtil.FACEBOOK_CHANNELID;
                IT.onPluginRetCallback(106,
                        pluginResult, seq_id);
            } catch (JSONException e) {
                INTLLog.w("[ " + seq_id + " ] notifyError JSON parse error: " + e.getMessage());
            }
        }
    }

}
