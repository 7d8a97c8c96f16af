/*
 * Exposes two Firebase Analytics operations to the plugin layer: reading the app instance id,
 * which completes later through task listeners, and setting or deleting a user property from a
 * JSON {"name","value"} string. Each reports an INTLExtendResult with code 1301 through
 * IT.onPluginRetCallback under the caller's sequence id. Both get FirebaseAnalytics from the
 * application context of INTLSDK's current activity.
 */
package com.fenvitix.extend;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.extend.INTLExtendResult;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseExtend {
    public FirebaseExtend(String sequenceId) {
        INTLLog.i("[ " + sequenceId + "] Firebase Extend initialize");
    }

    public String getInstanceIDAsync(String params, final String sequenceId) {
        // Both listeners fill this one result object, which stays 0 unless the failure listener
        // sets 9999.
        final INTLExtendResult result = new INTLExtendResult(1301, 0, "Firebase", "getInstanceIDAsync");
        FirebaseAnalytics instance = FirebaseAnalytics.getInstance(INTLSDK.getActivity().getApplicationContext());
        instance.getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // A failed task is reported by the failure listener below.
                if (!task.isSuccessful()) {
                    return;
                }
                INTLLog.i("[ " + sequenceId + "] INTLFirebase getInstanceID is: " + task.getResult());
                // ret_msg_ carries the instance id itself.
                result.ret_msg_ = task.getResult();
                IT.onPluginRetCallback(1301, result, sequenceId);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                result.ret_code_ = 9999;
                result.ret_msg_ = e.getMessage();
                IT.onPluginRetCallback(1301, result, sequenceId);
            }
        });
        // The id arrives only through the callback; this return carries nothing.
        return null;
    }

    public String setUserProperty(String params, final String sequenceId) {
        INTLLog.d("[ " + sequenceId + " ] Firebase setUserProperty invoked, params: " + params);
        INTLExtendResult result = new INTLExtendResult(1301, 0, "Firebase", "setUserProperty");
        result.ret_msg_ = "set user property success";

        // Both values start as null. getString throws when a key is missing, so {"value":"x"}
        // leaves name null and reports 11. {"name":"tier"} sets name and leaves value null.
        String propertyName = null, propertyValue = null;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(params);
            propertyName = jsonObject.getString("name");
            propertyValue = jsonObject.getString("value");
        } catch (JSONException e) {
            // a missing value leaves it null, which deletes the property
        }

        // An empty name is rejected the same way as a missing one, reporting 11 and "invalid
        // arguments".
        if (propertyName != null && propertyName.length() > 0) {
            Context context = INTLSDK.getActivity().getApplicationContext();
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

            firebaseAnalytics.setUserProperty(propertyName, propertyValue);
            if (propertyValue == null) {
                result.ret_msg_ = "delete user property success";
            }

        } else {
            result.ret_code_ = 11;
            result.ret_msg_ = "invalid arguments";
        }

        INTLLog.i("[ " + sequenceId + " ] Firebase setUserProperty: " + result.ret_msg_);
        IT.onPluginRetCallback(1301, result, sequenceId);
        // The outcome is only in the callback; "" is returned in every case.
        return "";
    }
}
