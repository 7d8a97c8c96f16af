/*
 * Wraps Google Sign-In from Play services as an auth channel plugin. The constructor builds one
 * sign-in client that requests either an ID token or a server auth code, depending on config.
 * login and autoLogin both check Play services availability, store the caller's params in mParams
 * on success, and then run signIn. signIn branches on the method id: it returns cached channel
 * info, signs out, or tries a silent sign-in that falls back to the interactive sign-in activity.
 * Every outcome goes back through IT.onPluginRetCallback under the request's seq id. Callbacks
 * read mParams when they run, so they see the params stored by the latest successful availability
 * check.
 */
package com.fenvitix.auth;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.fenvitix.GoogleLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.auth.AutoLoginInterface;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Platform Authorization Plugin
 */
public class GoogleAuth implements AuthInterface, AutoLoginInterface {
    /**
     * Plugin name passed to IT.reportPlugin from the constructor.
     */
    public static final String INTL_GOOGLE_PLUGIN = "INTLGoogle";
    /**
     * Config key holding the server client id. When it is empty, neither an ID token nor a server
     * auth code is requested, so handleSignInSuccess finds the credential empty and reports code
     * 13.
     */
    private static final String INTL_GOOGLE_CLIENT_KEY = "GOOGLE_CLIENT_KEY_ANDROID";

    /**
     * Config flag that makes handleSilentSignFailed run GoogleKeepAliveService while the
     * interactive sign-in activity is open.
     */
    private static final String GOOGLE_FOREGROUND_SERVICE_ENABLED = "GOOGLE_LOGIN_FOREGROUND_SERVICE_ENABLED";

    // google sdk info
    public static final String GOOGLE_PLAY_SERVICES_VERSION = "auth:16.0.1games:16.0.0";
    public static final String GOOGLE_PACKAGE_NAME = "com.google.android.gms";

    /**
     * Callback id used for sign-in results rejected in handleSignInSuccess and for
     * handleSignInFailed. The same value appears as a literal in the availability-failure paths of
     * login and autoLogin.
     */
    int observerID = 101;
    /**
     * Params of the request being served. It starts as an empty instance and is replaced only when
     * an availability check succeeds in login or autoLogin. signIn and all result handlers read
     * it.
     */
    private INTLBaseParams mParams;

    /**
     * Built once in the constructor. It stays null if there was no activity at construction time
     * or if building threw.
     */
    private GoogleSignInClient mGoogleAuthApiClient;
    private final String INTL_GOOGLE_LOGIN_REPORT_TYPE = "GoogleAuth";
    // Google Channel info
    public static final String INTL_GOOGLE_CHANNEL = "Google";//保持首字母大写
    private static final int INTL_GOOGLE_CHANNELID = 6;
    /**
     * Read from config only when the constructor finds an activity. true requests and later
     * validates a server auth code; false does the same with an ID token.
     */
    private boolean useAuth2 = false;
    private static final String GOOGLE_USE_OAUTH2_ANDROID = "GOOGLE_USE_OAUTH2_ANDROID";
    private static final String GOOGLE_LOGOUT_NEED_CONNECT= "GOOGLE_LOGOUT_NEED_CONNECT";
    private static final String GOOGLE_EVERY_LOGIN_CHOICE_USER= "GOOGLE_EVERY_LOGIN_CHOICE_USER";
    /**
     * Request code passed to startActivityForResult. The registered result handler ignores results
     * that carry any other code.
     */
    private static final int GOOGLE_SIGN_IN_REQUEST_CODE = 9001;
    /**
     * Status code that handleSignInFailed treats like a cancelled task: it reports result 2
     * instead of 9999.
     */
    private static final int GOOGLE_SIGN_IN_CANCEL_CODE = 12501;

    /**
     * Needs INTLSDK.getActivity() to be non-null. Otherwise it only logs and leaves the client
     * unbuilt, though the plugin is still reported at the end.
     */
    public GoogleAuth(String seq_id) {
        mParams = new INTLBaseParams();
        INTLLog.i("[ " + seq_id + " ] google Login init start");

        if (INTLSDK.getActivity() != null) {
            try {
                GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestId()
                        .requestProfile()
                        .requestEmail();

                // Example: with a non-empty client id and GOOGLE_USE_OAUTH2_ANDROID true, the
                // builder requests a server auth code. With the flag false, it requests an ID
                // token for that client id instead.
                String server_clientid = INTLConfig.getConfig(INTL_GOOGLE_CLIENT_KEY, "");
                useAuth2 = INTLConfig.getConfig(GOOGLE_USE_OAUTH2_ANDROID, false);
                if(EmptyUtils.isEmpty(server_clientid)) {
                    INTLLog.i("[ " + seq_id + " ] config : " + INTL_GOOGLE_CLIENT_KEY + " is empty");
                } else {
                    if(useAuth2){
                        // The true argument asks for a code that can be exchanged for a refresh
                        // token.
                        gsoBuilder.requestServerAuthCode(server_clientid, true);
                    } else {
                        gsoBuilder.requestIdToken(server_clientid);
                    }
                }
                GoogleSignInOptions gso = gsoBuilder.build();
                // Uses the application context, so the client does not keep a reference to the
                // activity.
                mGoogleAuthApiClient = GoogleSignIn.getClient(INTLSDK.getActivity().getApplicationContext(), gso);
            } catch (Exception e) {
                INTLLog.i("[ " + seq_id + " ] gms build api failed : " + e.getMessage());
            }
        } else {
            INTLLog.i("[ " + seq_id + " ] must execute INTLSDK.initialize() first !!!");
        }

        // Runs whether or not the client was built.
        IT.reportPlugin(INTL_GOOGLE_PLUGIN, "1.23.00.601", INTL_GOOGLE_CHANNEL, GOOGLE_PLAY_SERVICES_VERSION, seq_id);
    }

    @Override
    public void login(final INTLBaseParams params, String permissions) {
        INTLLog.i("[ " + params.seq_id_ + " ] Google login is start");
        // Synchronous device check first. Any result other than SUCCESS is reported with the
        // status code and Play services' error string, and no sign-in is attempted.
        int statusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(INTLSDK.getActivity().getApplicationContext());
        if (statusCode == ConnectionResult.SUCCESS) {
            // Asynchronous check that the client's APIs are usable. mParams is replaced only on
            // success, so a failed check leaves the previous request's params in place.
            GoogleApiAvailability.getInstance().checkApiAvailability(mGoogleAuthApiClient)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void v) {
                            INTLLog.d("GoogleApiAvailability.checkApiAvailability onSuccess");
                            mParams = params;
                            INTLLog.i("[ " + params.seq_id_ + " ] methodID : " + params.method_id_
                                    + ", login with permissions : " + permissions
                                    + ", extra : " +  params.extra_json_);
                            signIn();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            INTLLog.d("GoogleApiAvailability.checkApiAvailability onFailure: " + e.getMessage());
                            // The availability failure carries no status code, so third_code_ is 0
                            // and the exception message is passed on.
                            INTLAuthResult out = new INTLAuthResult(params.method_id_, 9999);
                            out.third_code_ = 0;
                            out.third_msg_ = e.getMessage();
                            IT.onPluginRetCallback(101, out, params.seq_id_);
                        }
                    });
        } else {
            INTLLog.i("[ " + params.seq_id_ + " ] GoogleApiAvailability : " + statusCode);
            INTLAuthResult out = new INTLAuthResult(params.method_id_, 9999);
            out.third_code_ = statusCode;
            out.third_msg_ = GoogleApiAvailability.getInstance().getErrorString(statusCode);
            IT.onPluginRetCallback(101, out, params.seq_id_);
        }
    }

    /**
     * Precondition: mParams must already hold the current request. Only the availability success
     * listeners in login and autoLogin call it.
     */
    public void signIn() {
        INTLLog.i("[ " + mParams.seq_id_ + " ] google auth connected，start silentSignIn login... ");
        // Method ids 101 and 163 never contact Google. They reply with the channel info of the
        // SDK's current auth result, tagged with this channel's name and id.
        if (mParams.method_id_ == 101
                || mParams.method_id_ == 163) {
            INTLLog.i("[ " + mParams.seq_id_ + " ] google auth connected，mActionFlag is autoLogin");
            INTLAuthPluginResult result = new INTLAuthPluginResult(mParams.method_id_);
            INTLAuthResult auth_result = INTLAuth.getAuthResult();
            result.channel_ = INTL_GOOGLE_CHANNEL;
            result.channelid_ = INTL_GOOGLE_CHANNELID;
            result.plugin_data_ = auth_result.channel_info_;
            IT.onPluginRetCallback(106, result, mParams.seq_id_);
        } else if (mParams.method_id_ == 107) {
            INTLLog.i("[ " + mParams.seq_id_ + " ] google auth connected，mActionFlag is logout");
            googleLogout(mParams.seq_id_);
        } else {
            // When the flag is set, signOut is issued before the silent attempt. Its task is not
            // awaited.
            if(INTLConfig.getConfig(GOOGLE_EVERY_LOGIN_CHOICE_USER, false)){
                mGoogleAuthApiClient.signOut();
            }
            // Success, including a null account, goes to handleSignInSuccess. Any ApiException
            // from the silent attempt switches to the interactive sign-in activity instead of
            // reporting an error.
            mGoogleAuthApiClient.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                    try {
                        final GoogleSignInAccount account = task.getResult(ApiException.class);
                        handleSignInSuccess(account, mParams.seq_id_);
                    } catch (ApiException apiException) {
                        handleSilentSignFailed(mParams.seq_id_);
                    }
                }});
        }
    }

    /**
     * Same availability checks and failure reports as login, minus the request logging.
     */
    @Override
    public void autoLogin(final INTLBaseParams params, String permissions) {
        INTLLog.i("[ " + params.seq_id_ + " ] Google autoLogin in plugin");
        int statusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(INTLSDK.getActivity().getApplicationContext());
        if (statusCode == ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance().checkApiAvailability(mGoogleAuthApiClient)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void v) {
                            mParams = params;
                            signIn();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            INTLAuthResult out = new INTLAuthResult(params.method_id_, 9999);
                            out.third_code_ = 0;
                            out.third_msg_ = e.getMessage();
                            IT.onPluginRetCallback(101, out, params.seq_id_);
                        }
                    });
        } else {
            INTLLog.i("[ " + params.seq_id_ + " ] GoogleApiAvailability : " + statusCode);
            INTLAuthResult out = new INTLAuthResult(params.method_id_, 9999);
            out.third_code_ = statusCode;
            out.third_msg_ = GoogleApiAvailability.getInstance().getErrorString(statusCode);
            IT.onPluginRetCallback(101, out, params.seq_id_);
        }
    }

    /**
     * Every path reports callback 105 with INTLResult(107, 0), including availability failures and
     * failed sign-outs. So a caller of this method always sees success.
     */
    public void googleLogout(final String seq_id) {
        INTLLog.i("[ " + seq_id + " ] google signOut");

        int statusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(INTLSDK.getActivity().getApplicationContext());
        if (statusCode == ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance().checkApiAvailability(mGoogleAuthApiClient)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void v) {
                            // The result is reported only after signOut's task completes, not when
                            // it is issued.
                            mGoogleAuthApiClient.signOut()
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            // getException logs null when sign-out succeeds; a
                                            // failed sign-out is logged and still reported below.
                                            INTLLog.i("[ " + seq_id + " ] sign out result : " + task.getException());
                                            INTLLog.i("[ " + seq_id + " ] logout success");
                                            IT.onPluginRetCallback(105, new INTLResult(107, 0), seq_id);
                                        }
                                    });
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            INTLLog.i("[ " + seq_id + " ] logout checkApiAvailability onFailure: " + e.getMessage());
                            IT.onPluginRetCallback(105, new INTLResult(107, 0), seq_id);

                        }
                    });
        } else {
            INTLLog.i("[ " + seq_id + " ] GoogleApiAvailability : " + statusCode);
            IT.onPluginRetCallback(105, new INTLResult(107, 0), seq_id);
        }
    }

    @Override
    public void logout(final INTLBaseParams params) {
        try {
            // With no last signed-in account there is nothing to sign out, so success is reported
            // at once without the availability checks.
            if(GoogleSignIn.getLastSignedInAccount(INTLSDK.getActivity().getApplicationContext()) != null){
                INTLLog.i("[  " + params.seq_id_ + " ] isConnected when logout");
                // In debug builds the app's access grant is also revoked, so the next interactive
                // sign-in asks for consent again. The revoke task is not awaited before
                // googleLogout starts.
                if (IT.isDebug()) {
                    INTLLog.i("[ " + params.seq_id_ + " ] you are in DEBUG mode, revoke google access !");
                    mGoogleAuthApiClient.revokeAccess();
                }
                googleLogout(params.seq_id_);
            } else {
                INTLLog.i("[  " + params.seq_id_ + " ] don not connected when logout");
                INTLLog.i("[ " + params.seq_id_ + " ] logout success directly");
                IT.onPluginRetCallback(105, new INTLResult(107, 0), params.seq_id_);
            }
        } catch (Exception e) {
            INTLLog.i("[ " + params.seq_id_ + " ] google sign out error : " + e.getMessage());
            // Any exception thrown while checking the account or starting the sign-out is reported
            // on the same callback with code 3 and the exception message.
            IT.onPluginRetCallback(105, new INTLResult(107, 3, 3, "google sign out error : " + e.getMessage()), params.seq_id_);
        }
        // Runs after every branch, including the exception path. An asynchronous sign-out may
        // still be pending at that point.
        IT.reportLog(INTL_GOOGLE_LOGIN_REPORT_TYPE, params.seq_id_);
    }

    @Override
    public int getAuthOverTime() {
        INTLLog.i("getAuthOverTime from channel google");
        // Passes 45 to INTLAuth.getPluginWebAuthOverTime and returns whatever it gives back.
        return INTLAuth.getPluginWebAuthOverTime(45);
    }

    /**
     * Rejects a null account with code 3 and third code -1. Then it requires whichever credential
     * the constructor requested: the server auth code when useAuth2 is set, otherwise the ID
     * token. A missing credential is reported with code 13.
     */
    private void handleSignInSuccess(GoogleSignInAccount account, String seq_id) {
        INTLLog.i("[ " + seq_id + " ] in handleConnectSuccess");
        if (account == null) {
            INTLLog.i("[ " + seq_id + " ] GoogleSignInAccount is null");
            IT.onPluginRetCallback(observerID, new INTLAuthResult(mParams.method_id_, 3, -1, "GoogleSignInAccount is null"), seq_id);
            return;
        }

        //校验code & id_token
        if(useAuth2){
            if(EmptyUtils.isEmpty(account.getServerAuthCode())){
                INTLLog.i("[ " + seq_id + " ] server auth code is empty, please check your " + INTL_GOOGLE_CLIENT_KEY + " config");
                IT.onPluginRetCallback(observerID, new INTLAuthResult(mParams.method_id_, 13, 13, "server auth code is empty, please check your " + INTL_GOOGLE_CLIENT_KEY + " config"), seq_id);
                return;
            }
        } else {
            if(EmptyUtils.isEmpty(account.getIdToken())) {
                INTLLog.i("[ " + seq_id + " ] idToken is empty, please check your " + INTL_GOOGLE_CLIENT_KEY + "and " + GOOGLE_USE_OAUTH2_ANDROID + " config");
                IT.onPluginRetCallback(observerID, new INTLAuthResult(mParams.method_id_, 13, 13, "idToken is empty, please check your " + INTL_GOOGLE_CLIENT_KEY + "and " + GOOGLE_USE_OAUTH2_ANDROID + " config"), seq_id);
                return;
            }
        }

        INTLAuthPluginResult pluginResult = new INTLAuthPluginResult(mParams.method_id_);
        pluginResult.channel_ = INTL_GOOGLE_CHANNEL;
        pluginResult.channelid_ = INTL_GOOGLE_CHANNELID;
        pluginResult.ret_code_ = 0;
        pluginResult.ret_msg_ = IT.getRetMsg(0);
        // JSONObject.put with a null value drops the key. So a credential that was not requested
        // is left out of plugin_data_ instead of appearing as null.
        JSONObject plugin_data = new JSONObject();
        try {
            String server_clientid = INTLConfig.getConfig(INTL_GOOGLE_CLIENT_KEY, "");
            plugin_data.put("code", account.getServerAuthCode());
            plugin_data.put("id_token", account.getIdToken());
            plugin_data.put("app_id", server_clientid);
            pluginResult.plugin_data_ = plugin_data.toString();
        } catch (JSONException e) {
            // If building the JSON fails, plugin_data_ stays unset, but the result below is still
            // reported as success.
            INTLLog.i(" json op error : " + e.getMessage());
        }
        // The account's display name and email stay out of the log.
        INTLLog.i("[ " + seq_id + " ] " + "google account signed in");
        INTLLog.i("[ " + seq_id + " ] " + "pluginResult : " + pluginResult.toString());
        IT.onPluginRetCallback(106, pluginResult, seq_id);
    }

    /**
     * A cancelled task or status 12501 is reported as result 2 with the status code. Any other
     * ApiException is reported as 9999 with its status code and message.
     */
    private void handleSignInFailed(Task<GoogleSignInAccount> completedTask, ApiException e, String seq_id) {
        if (completedTask.isCanceled() || e.getStatusCode() == GOOGLE_SIGN_IN_CANCEL_CODE) {
            INTLLog.i("[ " + seq_id + " ] " + "handleConnectFailed cancel, status code : " + e.getStatusCode() + ", status message : " + e.getMessage());
            IT.onPluginRetCallback(observerID, new INTLAuthResult(mParams.method_id_, 2, e.getStatusCode(), "Cancelled"), seq_id);
        } else {
            INTLLog.i("[ " + seq_id + " ] " + "handleConnectFailed error, status code : " + e.getStatusCode() + ", status message : " + e.getMessage());
            IT.onPluginRetCallback(observerID, new INTLAuthResult(mParams.method_id_, 9999, e.getStatusCode(), e.getMessage()), seq_id);
        }
    }

    /**
     * Registers the result handler before launching the sign-in activity, so the result cannot
     * arrive with no handler in place. The optional keep-alive service runs from just before the
     * launch until the matching result is handled.
     */
    private void handleSilentSignFailed(final String seq_id) {
        INTLLog.i("[ " + seq_id + " ] in handleSilentSignFailed");
        final boolean isNeedForegroundService = INTLConfig.getConfig(GOOGLE_FOREGROUND_SERVICE_ENABLED, false);

        // Stored under key 1 in the lifecycle observer's queue. The handler deletes itself only
        // after it has processed a result with GOOGLE_SIGN_IN_REQUEST_CODE.
        GoogleLifeCycleObserver.mActivityMessageQueue.put(1, new IActivityEventHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                INTLLog.i("[ " + seq_id + "] onActivityResult requestCode : " + requestCode + ", resultCode : " + resultCode);

                if (requestCode == GOOGLE_SIGN_IN_REQUEST_CODE) {
                    if (isNeedForegroundService) {
                        // Stopped before the result is parsed, so the service ends even if
                        // handling the result fails.
                        GoogleKeepAliveService.stop(INTLSDK.getActivity());
                    }

                    // Reads the account from the returned intent. Cancels and errors surface as an
                    // ApiException, which goes to handleSignInFailed.
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    try {
                        GoogleSignInAccount account = task.getResult(ApiException.class);
                        handleSignInSuccess(account, seq_id);
                    } catch (ApiException e) {
                        handleSignInFailed(task, e, seq_id);
                    }

                    GoogleLifeCycleObserver.mActivityMessageQueue.delete(1);
                }
            }
        });

        if (isNeedForegroundService) {
            GoogleKeepAliveService.start(INTLSDK.getActivity());
        }

        // Assumes INTLSDK.getActivity() is non-null here: the intent is launched from the current
        // activity, and the result comes back through the queued handler.
        Intent signInIntent = mGoogleAuthApiClient.getSignInIntent();
        INTLSDK.getActivity().startActivityForResult(signInIntent, GOOGLE_SIGN_IN_REQUEST_CODE);
    }

}
