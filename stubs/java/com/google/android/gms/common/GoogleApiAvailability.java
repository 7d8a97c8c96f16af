/*
 * Stand-in for Google Play services' GoogleApiAvailability.
 */
package com.google.android.gms.common;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight {
    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return sInstance;
    }

    public String getErrorString(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SUCCESS:
                return "SUCCESS";
            case ConnectionResult.SERVICE_MISSING:
                return "SERVICE_MISSING";
            default:
                return "UNKNOWN_ERROR_CODE(" + errorCode + ")";
        }
    }

    /** Whether the client's APIs can be used: they need Google Play services on the device. */
    public Task<Void> checkApiAvailability(GoogleSignInClient client) {
        int status = isGooglePlayServicesAvailable(client.getApplicationContext());
        if (status != ConnectionResult.SUCCESS) {
            // Google Play services fails this task with an AvailabilityException; this stub uses
            // an ApiException carrying the status code.
            return Tasks.forException(new ApiException(status, getErrorString(status)));
        }
        return Tasks.forResult(null);
    }
}
