/*
 * Stand-in for Google Sign-In's GoogleSignIn: makes clients, remembers the account signed in last
 * (in this process) and reads the sign-in screen's answer. The screen answers with its request
 * (the sign-in intent's extras) and the chosen account's name (AccountManager.KEY_ACCOUNT_NAME);
 * without an account the user cancelled (status 12501).
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static volatile GoogleSignInAccount sLastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context.getApplicationContext(), options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return sLastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null || email.isEmpty()) {
            return Tasks.forException(new ApiException(12501, "Sign in action cancelled"));
        }
        sLastAccount = new GoogleSignInAccount(email, data.getStringExtra(GoogleSignInClient.EXTRA_CLIENT_ID),
                data.getBooleanExtra(GoogleSignInClient.EXTRA_ID_TOKEN, false),
                data.getBooleanExtra(GoogleSignInClient.EXTRA_SERVER_AUTH_CODE, false));
        return Tasks.forResult(sLastAccount);
    }
}
