/*
 * Connects the SDK's push interface to Firebase Cloud Messaging: token fetch, token deletion and
 * topic subscription each run as Firebase tasks. Their completion listeners report back through
 * IT.onPluginRetCallback with 401 and the caller's sequence ID. Construction starts a token fetch
 * at once and hands a successful token to PushTokenManager, which
 * INTLFirebaseMessagingService.onNewToken also feeds. setTag and deleteTag first call
 * isGooglePlayServiceAvailable, which sends its own failure result when services report an error.
 * Local notifications are not handled here and get an immediate fixed reply.
 */
package com.fenvitix.push;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.push.INTLLocalNotification;
import com.fenvitix.core.push.PushInterface;
import com.fenvitix.core.push.PushTokenManager;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

public class FirebasePush implements PushInterface {
    private final static String INTL_LABEL = "INTL";

    public FirebasePush() {
        INTLLog.i("constructor");
        // The token fetch runs in the background, so the constructor returns before any token
        // reaches PushTokenManager.
        initFirebase();
        IT.reportPlugin("INTLFirebase", "1.23.00.601", "Firebase", "20.4.2", "");
    }

    private void initFirebase(){
        INTLLog.i("init");
        // A failed fetch is dropped without logging or a callback; only a successful token is
        // handed to PushTokenManager.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        INTLLog.i("FirebaseInstanceId token = " + task.getResult());
                        PushTokenManager.getInstance().refreshToken(task.getResult());
                    }
                });
    }
    @Override
    public void registerPush(final INTLBaseParams params, String account) {
        INTLLog.i("["+params.seq_id_+"] entry, account : " + account);
        try {
            INTLLog.i("["+params.seq_id_+"]"+" getInstanceId start");
            // The try covers only the synchronous start of the task; failures inside the task
            // arrive in onComplete and are reported there with 9999.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            INTLResult pluginResult;
                            if (task.isSuccessful()) {
                                INTLLog.i("["+params.seq_id_+"]"+" getInstanceId success, token = " + task.getResult());

                                // Success is reported as codes 0 and 0 with the token in
                                // extra_json_; a token "abc" gives {"pushToken":"abc"}.
                                pluginResult = new INTLResult(0, 0, "");
                                pluginResult.method_id_ = params.method_id_;
                                pluginResult.extra_json_ = "{\"pushToken\":" + "\"" + task.getResult() + "\"" + "}";

                                INTLLog.i("["+params.seq_id_+"]"+" push token = " + task.getResult());
                            } else {
                                INTLLog.w("["+params.seq_id_+"]"+" getInstanceId failed, message = " + task.getException().getMessage());

                                // Failure carries 9999 for both codes and the task exception's
                                // message.
                                pluginResult = new INTLResult(9999, 9999,
                                        task.getException().getMessage());
                                pluginResult.method_id_ = params.method_id_;
                            }
                            IT.onPluginRetCallback(401, pluginResult, params.seq_id_);
                        }
                    });
        } catch (Exception e) {
            INTLLog.w("["+params.seq_id_+"]"+" Exception " + e.getMessage());
            // An exception thrown while starting the task is reported with -1 codes and its
            // message, so the caller still gets one reply.
            INTLResult pluginResult = new INTLResult(-1,
                    -1, e.getMessage());
            pluginResult.method_id_ = params.method_id_;
            IT.onPluginRetCallback(401, pluginResult, params.seq_id_);
        }
    }

    @Override
    public void unregisterPush(final INTLBaseParams params) {
        INTLLog.i("["+params.seq_id_+"] entry");
        // Deleting the token has no Play services check; success and failure differ only in codes,
        // 0 versus 9999, and in a fixed message.
        FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                INTLResult pluginResult;
                if (task.isSuccessful()) {
                    INTLLog.i("["+params.seq_id_+"] unregister push success");
                    pluginResult = new INTLResult(0, 0,"unregister push success");
                } else {
                    INTLLog.i("["+params.seq_id_+"] unregister push failed");
                    pluginResult = new INTLResult(9999, 9999,"unregister push failed");
                }
                // The method id is set after either branch so both replies name the calling
                // method.
                pluginResult.method_id_ = params.method_id_;
                IT.onPluginRetCallback(401, pluginResult, params.seq_id_);
            }
        });
    }

    @Override
    public void setTag(final INTLBaseParams params, String tag) {
        INTLLog.i(" [ "+params.seq_id_+" ] entry, tag : " + tag);
        // The check sends its own reply when Play services report an error, so returning here
        // avoids a second one.
        if (!isGooglePlayServiceAvailable(params)) {
            return;
        }
        // tag is used unchanged as the Firebase topic name; the reply is built from the method id
        // with 0 on success or 9999 on failure.
        FirebaseMessaging.getInstance().subscribeToTopic(tag)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            INTLLog.i("["+params.seq_id_+"] subscribeToTopic success ");
                            IT.onPluginRetCallback(401,
                                    new INTLResult(params.method_id_, 0), params.seq_id_);
                        } else {
                            Exception exception = task.getException();
                            INTLLog.w("["+params.seq_id_+"] subscribeToTopic failed "
                                    + (exception != null ? exception.getMessage() : ""));
                            INTLResult result = new INTLResult(params.method_id_, 9999);
                            if(exception != null) {
                                // The third-party message is filled only when the task carries an
                                // exception.
                                result.third_msg_ = exception.getMessage();
                            }
                            IT.onPluginRetCallback(401, result, params.seq_id_);
                        }
                    }
                });
    }

    /**
     * Needs the current activity only for its application context. A null activity is logged and
     * returns false without sending a result. Any status other than ConnectionResult.SUCCESS sends
     * a 9999 result with the status as third_code_ before returning false.
     */
    public boolean isGooglePlayServiceAvailable(INTLBaseParams params) {
        Activity activity = INTLSDK.getActivity();
        if (activity == null) {
            INTLLog.e("["+params.seq_id_+"] INTLSDK.getActivity() is null");
            return false;
        }
        GoogleApiAvailabilityLight googleApiAvailability = GoogleApiAvailabilityLight.getInstance();
        int status  = googleApiAvailability.isGooglePlayServicesAvailable(activity.getApplicationContext());
        if (status != ConnectionResult.SUCCESS) {
            INTLLog.e("["+params.seq_id_+"] GoogleApiAvailability error:" + status);
            INTLResult result = new INTLResult(params.method_id_, 9999);
            result.third_code_ = status;
            result.third_msg_ = "google api not available";
            IT.onPluginRetCallback(401, result, params.seq_id_);
            return false;
        }
        return true;
    }
    @Override
    public void deleteTag(final INTLBaseParams params, String tag) {
        INTLLog.i(" [ "+params.seq_id_+" ] entry, tag : " + tag);
        if (!isGooglePlayServiceAvailable(params)) {
            return;
        }
        FirebaseMessaging.getInstance().unsubscribeFromTopic(tag)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            INTLLog.i(" [ "+params.seq_id_+" ] unsubscribeFromTopic success");
                            IT.onPluginRetCallback(401,
                                    new INTLResult(params.method_id_, 0), params.seq_id_);
                        } else {
                            Exception exception = task.getException();
                            INTLLog.i(" [ "+params.seq_id_+" ] unsubscribeFromTopic failed "
                                    + (exception != null ? exception.getMessage() : ""));
                            INTLResult result = new INTLResult(params.method_id_, 9999);
                            if(exception != null) {
                                result.third_msg_ = exception.getMessage();
                            }
                            IT.onPluginRetCallback(401, result, params.seq_id_);
                        }
                    }
                });
    }

    @Override
    public void addLocalNotification(INTLBaseParams params, INTLLocalNotification localNotification) {
        INTLLog.i("["+params.seq_id_+"] entry, localNotification : " + localNotification);
        // The reply is built at once with the fixed codes 7 and -1 and the caller's method id; the
        // notification itself is only logged.
        INTLResult result = new INTLResult(7, -1, "");
        result.method_id_ = params.method_id_;
        IT.onPluginRetCallback(401, result, params.seq_id_);
    }

    @Override
    public void clearLocalNotifications(INTLBaseParams params) {
        INTLLog.i("["+params.seq_id_+"] entry");
        // Same fixed reply as addLocalNotification; nothing is cleared.
        INTLResult result = new INTLResult(7, -1, "");
        result.method_id_ = params.method_id_;
        IT.onPluginRetCallback(401, result, params.seq_id_);
    }
}
