/*
 * Stand-in for the Facebook SDK's LoginManager (facebook-login). logInWithReadPermissions starts
 * the login screen for result; the screen answers through the activity result the host hands
 * back, which reaches the CallbackManager given to registerCallback:
 *   RESULT_OK with the request (the login intent's extras)  -> onSuccess, a token for the app id
 *                                                               and permissions asked for;
 *   RESULT_OK with an "error_message" extra                  -> onError;
 *   anything else                                            -> onCancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    private static final String EXTRA_APP_ID = "app_id";
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_ERROR = "error_message";
    private static final int LOGIN_REQUEST_CODE = 6401;
    private static final LoginManager sInstance = new LoginManager();

    private volatile AccessToken mCurrentToken;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void logOut() {
        mCurrentToken = null;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_ERROR)) {
                    callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
                } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_APP_ID)) {
                    String appId = data.getStringExtra(EXTRA_APP_ID);
                    // a token of the app for the permissions granted on the screen
                    mCurrentToken = new AccessToken(appId + "|" + String.join(",",
                            data.getStringArrayListExtra(EXTRA_PERMISSIONS)) + "|" + UUID.randomUUID(), "facebook");
                    callback.onSuccess(new LoginResult(mCurrentToken));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The SDK has not been initialized");
        }
        Intent intent = new Intent(ACTION_LOGIN)
                .putExtra(EXTRA_APP_ID, FacebookSdk.getApplicationId())
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }
}
