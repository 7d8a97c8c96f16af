/*
 * Runs the Google Play Games Services login for the SDK's auth plugin layer and turns a
 * server-side auth code into plugin data for the caller. Control passes through chained
 * asynchronous Task callbacks: login checks its preconditions, queries the sign-in status, and
 * calls the interactive signIn only when force_sign_in is set. onPGSAuth then requests the
 * server-side code and ends in onLoginSuccess, which reports 106, or in onFailedToLogin, which
 * reports 101. The same baseParams object is shared along the chain and may be changed: onPGSAuth
 * can rewrite method_id_ from 102 to 179, and that changes how a later failure is reported.
 */
package com.fenvitix.auth;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.auth.TokenRefreshInterface;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.pgs.GooglePGSController;
import com.fenvitix.tools.IT;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the login plugin and the token-refresh plugin for the GooglePGS channel, and holds
 * no per-login state of its own.
 */
public class GooglePGSAuth implements AuthInterface, TokenRefreshInterface {
    /**
     * Only the integer 1 counts as forced sign-in; any other value, such as 2, is treated as not
     * forced.
     */
    private static final int FORCE_SIGN_IN_ENABLED = 1;
    public static final String GOOGLE_PGS_CHANNEL = "GooglePGS";
    /**
     * Set as channelid_ on every success and failure result, together with the channel name.
     */
    private static final int GOOGLE_PGS_CHANNEL_ID = 39;
    private static final String GOOGLE_PGS_PLUGIN = "INTLGooglePGS";
    /**
     * onPGSAuth reads this config key with an empty-string default and passes the value to
     * requestServerSideAccess. It is also echoed back as app_id.
     */
    private static final String GOOGLE_PGS_SERVER_PROJECT_ID_KEY = "GOOGLEPGS_SERVER_PROJECT_ID";
    private static final String GOOGLEPGS_ENABLE_PGS_KEY = "GOOGLEPGS_ENABLE_PGS";
    /**
     * Used when extra_json has no force_sign_in key or its value cannot be read as a number.
     */
    private static final int FORCE_SIGN_IN_DEFAULT = 0;

    /**
     * Reports the PGS SDK version through IT.reportPlugin. If there is no activity or the version
     * resource lookup fails, it logs and returns without reporting.
     */
    public GooglePGSAuth(String seqId) {
        INTLLog.i("[ " + seqId + "] GooglePGSAuth ctor");

        String sdkVersion = "";
        Activity activity = INTLSDK.getActivity();
        if (activity == null) {
            INTLLog.e("INTLSDK.getActivity() = null, failed to get PGS SDK version.");
            return;
        }

        try {
            // Any exception from the lookup is caught, so a missing resource never breaks
            // construction.
            sdkVersion = activity.getApplication().getResources().getString(R.string.play_games_sdk_version);
        } catch (Exception e) {
            INTLLog.e("resource not found, failed to get PGS SDK version.");
            return;
        }

        INTLLog.i("get PGS SDK version = " + sdkVersion);
        IT.reportPlugin(GOOGLE_PGS_PLUGIN, "null", GOOGLE_PGS_CHANNEL, sdkVersion, seqId);
    }

    @Override
    public void login(INTLBaseParams baseParams, String permissions) {
        INTLLog.i("[" + baseParams.seq_id_ + "] googlePGS login() entered, methodId=" + baseParams.method_id_
                + ", permission=" + permissions);

        Activity activity = INTLSDK.getActivity();
        // canPerformPGSLogin already reports the failure callback, so returning here adds nothing
        // more.
        if (! canPerformPGSLogin(baseParams, activity)) {
            return;
        }

        // Initialize PGS and trigger the sign-in nudge before login.
        GooglePGSController.initAndNudge(activity);

        // Queries for the user's current Play Games sign-in status.
        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(activity);
        // The status check is asynchronous, so login returns before any result is known, and the
        // whole outcome is delivered from the callback chain.
        gamesSignInClient.isAuthenticated().addOnCompleteListener(task -> onPGSAuthenticated(baseParams, gamesSignInClient, task));
    }

    @Override
    public void logout(INTLBaseParams baseParams) {
        INTLLog.i("[" + baseParams.seq_id_ + "] no logout for Google PGS.");
        // No sign-out is done; the call reports right away with fixed codes for any input.
        IT.onPluginRetCallback(105, new INTLResult(107, 0), baseParams.seq_id_);
    }

    @Override
    public int getAuthOverTime() {
        // Hands the timeout choice to INTLAuth, with 45 as the argument.
        return INTLAuth.getPluginWebAuthOverTime(45);
    }

    // "isAuthenticated" true means the user is already authenticated; otherwise signIn() is called
    // only when sign-in is forced.
    private void onPGSAuthenticated(INTLBaseParams baseParams, GamesSignInClient gamesSignInClient, Task<AuthenticationResult> task) {
        // A failed status task is handled like an isAuthenticated of false and does not trigger a
        // separate error path.
        AuthenticationResult authenticationResult = task.isSuccessful() ? task.getResult() : null;

        boolean isAuthenticated = authenticationResult != null && authenticationResult.isAuthenticated();
        INTLLog.i("[" + baseParams.seq_id_ + "] isAuthenticated=" + isAuthenticated
                + ", taskSuccessful=" + task.isSuccessful());

        if (isAuthenticated) {
            INTLLog.i("[" + baseParams.seq_id_ + "] PGS is authenticated");
            onPGSAuth(baseParams, gamesSignInClient);
        } else {
            // Without forced sign-in, report the failure instead of showing the Google account popup.
            if (!isForceSignInPGS(baseParams)) {
                // This branch covers every not-authenticated case, including a failed status
                // query, and reports 9999 with third code -1.
                INTLLog.w("[" + baseParams.seq_id_ + "] No Google account on device and not force sign-in — skipping signIn()");
                onFailedToLogin(baseParams, 9999, "No Google account on device", -1, "");
                return;
            }
            notAuthenticatedSignIn(baseParams, gamesSignInClient);
        }
    }

    private void notAuthenticatedSignIn(INTLBaseParams baseParams, GamesSignInClient gamesSignInClient) {
        INTLLog.i("[" + baseParams.seq_id_ + "] PGS is not authenticated, call signIn");

        // There are four outcomes. Success with an authenticated result goes on to onPGSAuth.
        // Success without authentication gives 9999 with third code 2. Cancellation gives code 2
        // with third code 2. Any other failure gives 9999 with the ApiException status, or -1.
        gamesSignInClient.signIn().addOnCompleteListener(task -> {
            boolean taskSuccessful = task.isSuccessful();
            boolean taskCancelled = task.isCanceled();
            Exception ex = task.getException();
            INTLLog.i("[" + baseParams.seq_id_ + "] signIn callback: isSuccessful=" + taskSuccessful
                    + ", isCanceled=" + taskCancelled + ", exception=" + ex);

            if (taskSuccessful) {
                AuthenticationResult authenticationResult = task.getResult();
                if (authenticationResult != null && authenticationResult.isAuthenticated()) {
                    INTLLog.i("signIn task is successful, isAuthenticated = true");
                    INTLLog.i("[" + baseParams.seq_id_ + "] signIn SUCCESS → calling onPGSAuth");
                    onPGSAuth(baseParams, gamesSignInClient);
                } else {
                    INTLLog.i("signIn task is successful, but isAuthenticated = false");
                    onFailedToLogin(baseParams, 9999,
                            "PGS sign-in completed but not authenticated", 2, "");
                }
            } else {
                if (taskCancelled) {
                    // the user cancelled the PGS sign-in page
                    String err = ex == null ? "" : ex.toString();
                    INTLLog.i("[" + baseParams.seq_id_ + "] signIn CANCELLED, exception=" + err);
                    onFailedToLogin(baseParams, 2, "PGS sign-in cancelled", 2, err);
                } else {
                    String err = ex == null ? "" : ex.toString();
                    INTLLog.e("signIn task is failed " + err);
                    int code = -1;
                    // Only an ApiException carries a status code, so other exception types leave
                    // thirdCode at -1.
                    if (ex instanceof ApiException) {
                        ApiException e = (ApiException)ex;
                        code = e.getStatusCode();
                        INTLLog.e("PGS signIn failed, status=" + code);
                    } else {
                        INTLLog.e("PGS signIn failed, ex is not instance of APIException");
                    }
                    INTLLog.e("[" + baseParams.seq_id_ + "] signIn FAILED, thirdCode=" + code + ", exception=" + err);
                    onFailedToLogin(baseParams, 9999, "PGS sign-in failed", code, err);
                }
            }
        });
    }

    private void onPGSAuth(INTLBaseParams baseParams, GamesSignInClient gamesSignInClient) {
        INTLLog.i("[" + baseParams.seq_id_ + "] onPGSAuth entered, methodId=" + baseParams.method_id_);

        // With PGS enabled, an AUTH_LOGIN (102) request is handled as ACTIVATE_PGS_SERVICE (179).
        if (INTLConfig.getConfig(GOOGLEPGS_ENABLE_PGS_KEY, false) && baseParams.method_id_ == 102) {
            INTLLog.i("[" + baseParams.seq_id_ + "] PGS sync mode: swapping method_id from AUTH_LOGIN("
                    + baseParams.method_id_ + ") to ACTIVATE_PGS_SERVICE(179) to preserve original auth session");
            baseParams.method_id_ = 179;
        }

        // Log the current player id
        Activity activity = INTLSDK.getActivity();
        // The player id lookup only writes a log and runs alongside the server access request;
        // neither its result nor a null activity stops the login.
        if (activity != null) {
            PlayersClient playersClient = PlayGames.getPlayersClient(activity);
            playersClient.getCurrentPlayer()
                    .addOnCompleteListener(playerTask -> {
                        if (playerTask.isSuccessful() && playerTask.getResult() != null) {
                            String playerId = playerTask.getResult().getPlayerId();
                            INTLLog.i("[" + baseParams.seq_id_ + "] playerId = " + playerId);
                        } else {
                            INTLLog.w("[" + baseParams.seq_id_ + "] failed to get player id");
                        }
                    });
        } else {
            INTLLog.w("[" + baseParams.seq_id_ + "] activityCur is null, go ahead");
        }

        INTLLog.i("[" + baseParams.seq_id_ + "] PGS is authenticated, continue to request server side auth code");
        String serverAppId = INTLConfig.getConfig(GOOGLE_PGS_SERVER_PROJECT_ID_KEY, "");
        // This is the inverse of forced sign-in. With extra_json {"force_sign_in":1} it is false,
        // and with no force_sign_in key it is true.
        boolean forceRefreshToken = ! isForceSignInPGS(baseParams);
        INTLLog.i("[" + baseParams.seq_id_ + "] requesting server side access, serverAppId=" + serverAppId
                + ", forceRefreshToken=" + forceRefreshToken);

        gamesSignInClient.requestServerSideAccess(serverAppId, forceRefreshToken).addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                boolean taskSuccessful = task.isSuccessful();
                Exception ex = task.getException();
                INTLLog.i("[" + baseParams.seq_id_ + "] requestServerSideAccess callback: isSuccessful=" + taskSuccessful
                        + ", exception=" + ex);
                if (taskSuccessful) {
                    // authenticated successfully
                    String authCode = task.getResult();
                    INTLLog.i("[" + baseParams.seq_id_ + "] requestServerSideAccess success");
                    // The plugin data has the shape {"code": authCode, "app_id": serverAppId}.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("code", authCode);
                        jsonObject.put("app_id", serverAppId);
                    } catch (JSONException e) {
                        INTLLog.w("[ " + baseParams.seq_id_ + " ] failed to serialize auth code to json: " + e.getMessage());
                        onFailedToLogin(baseParams, 1000, "failed to serialize auth code to json", -1, e.getMessage());
                        return;
                    }
                    // The return keeps the success path from falling through into the failure
                    // report below.
                    onLoginSuccess(baseParams, jsonObject);
                    return;
                }

                // failed to get the auth code from Google PGS
                String err = "";
                // On failure err stays empty unless the task exposes an exception.
                if (ex != null) {
                    err = ex.getMessage();
                }
                INTLLog.i("[" + baseParams.seq_id_ + "] failed to requestServerSideAccess : " + err);
                onFailedToLogin(baseParams, 9999, "Failed to request server side access", -1, err);
            }
        });
    }

    private boolean canPerformPGSLogin(INTLBaseParams baseParams, Activity activity) {
        // An activity that is finishing or destroyed is rejected in the same way as a null one,
        // with code 1000.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            INTLLog.e("[" + baseParams.seq_id_ + "] no activity for login");
            onFailedToLogin(baseParams, 1000, "INTLSDK.getActivity() return null", -1, "");
            return false;
        }

        // We need to guarantee the config is enabled before proceeding with PGS login
        boolean isPGSEnabled = INTLConfig.getConfig(GOOGLEPGS_ENABLE_PGS_KEY, false);
        if (!isPGSEnabled) {
            INTLLog.w("[" + baseParams.seq_id_ + "] GooglePGS is disabled");
            onFailedToLogin(baseParams, 1000, "GooglePGS is disabled", -1, "");
            return false;
        }

        int method_id = baseParams.method_id_;
        INTLLog.i("[" + baseParams.seq_id_ + "] isPGSEnabled=" + isPGSEnabled + ", methodId=" + method_id);

        // Only method ids 101, 163, 179 and 102 may run a PGS login; any other id fails with code
        // 11.
        if (method_id != 101
                && method_id != 163
                && method_id != 179
                && method_id != 102) {
            String msg = "Not allowed methodId " + method_id + " in PGS sense";
            INTLLog.w(msg);
            onFailedToLogin(baseParams, 11, msg, -1, "");
            return false;
        }

        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        // Availability is checked against the application context, not the activity itself.
        int playServiceStatus = api.isGooglePlayServicesAvailable(activity.getApplicationContext());
        // 0 (SUCCESS) means Google Play services are available
        if (playServiceStatus != ConnectionResult.SUCCESS) {
            String errMsg = GoogleApiAvailability.getInstance().getErrorString(playServiceStatus);
            INTLLog.i("[ " + baseParams.seq_id_ + " ] GoogleApiAvailability : " + playServiceStatus + ", error : " + errMsg);

            // The availability status is passed on as the third-platform code, with Google's error
            // string as its message.
            onFailedToLogin(baseParams, 9999, "GoogleApiAvailability Error", playServiceStatus, errMsg);
            return false;
        }

        INTLLog.i("[" + baseParams.seq_id_ + "] GoogleApiAvailability=" + playServiceStatus + " (0=SUCCESS)");
        return true;
    }

    private void onFailedToLogin(INTLBaseParams baseParams, int errorCode, String errMsg, int thirdPlatCode, String thirdPlatMsg) {
        INTLLog.i("[" + baseParams.seq_id_ + "] onFailedToLogin: retCode=" + errorCode
                + ", retMsg=" + errMsg + ", thirdCode=" + thirdPlatCode + ", thirdMsg=" + thirdPlatMsg
                + ", methodId=" + baseParams.method_id_);
        // The result carries method_id_ as it is now, which may already be the swapped 179.
        INTLAuthResult res = new INTLAuthResult(baseParams.method_id_, errorCode, thirdPlatCode, thirdPlatMsg);
        res.channel_ = GOOGLE_PGS_CHANNEL;
        res.channelid_ = GOOGLE_PGS_CHANNEL_ID;
        // An empty errMsg leaves whatever ret_msg_ the INTLAuthResult constructor set.
        if (!errMsg.isEmpty()) {
            res.ret_msg_ = errMsg;
        }

        // A non-forced PGS activation fails silently
        if (baseParams.method_id_ == 179
            && !isForceSignInPGS(baseParams)) {
            INTLLog.w("Activate PGS service: Get PGS code failed. thirdCode=" + thirdPlatCode + ", " + thirdPlatMsg);
            return;
        }
        IT.onPluginRetCallback(101, res, baseParams.seq_id_);
    }

    private boolean isForceSignInPGS(INTLBaseParams baseParams) {
        // A null or empty extra_json means not forced, and so does malformed JSON further down.
        // The result is true only when force_sign_in reads as exactly 1.
        if (baseParams.extra_json_ == null || baseParams.extra_json_.isEmpty()) {
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(baseParams.extra_json_);
            // optInt returns the default 0 when the key is missing or its value cannot be turned
            // into a number.
            int force_sign_in = jsonObject.optInt("force_sign_in", FORCE_SIGN_IN_DEFAULT);
            return force_sign_in == FORCE_SIGN_IN_ENABLED;
        } catch (JSONException e) {
            INTLLog.w("[isForceSignInPGS] failed to parse extra_json: " + e.getMessage());
        }

        return false;
    }

    private void onLoginSuccess(INTLBaseParams baseParams, JSONObject jsonObject) {
        INTLAuthPluginResult res = new INTLAuthPluginResult(baseParams.method_id_);
        res.channel_ = GOOGLE_PGS_CHANNEL;
        res.channelid_ = GOOGLE_PGS_CHANNEL_ID;
        // The plugin data is the serialized JSON text, not the object.
        res.plugin_data_ = jsonObject.toString();
        res.ret_code_ = 0;
        // The message is looked up from the success code 0 rather than written inline.
        res.ret_msg_ = IT.getRetMsg(res.ret_code_);
        IT.onPluginRetCallback(106, res, baseParams.seq_id_);
    }

    /**
     * Reports whether the device declares the HPE_EXPERIENCE system feature. It returns false when
     * there is no activity or no package manager.
     */
    public boolean isGooglePC() {
        Activity activity = INTLSDK.getActivity();
        if (activity == null) {
            INTLLog.w("isGooglePC: activity is null.");
            return false;
        }
        PackageManager pm = activity.getPackageManager();
        if (pm == null) {
            INTLLog.w("isGooglePC: packageManager is null.");
            return false;
        }
        boolean isGooglePC = pm.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
        INTLLog.i("isGooglePC: " + isGooglePC);
        return isGooglePC;
    }

    @Override
    public boolean isAutoRefreshTokenEnabled(String seqId) {
        // Automatic token refresh is on for every seqId.
        return true;
    }
}
