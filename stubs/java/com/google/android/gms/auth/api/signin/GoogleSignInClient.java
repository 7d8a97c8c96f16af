/*
 * Stand-in for Google Sign-In's GoogleSignInClient (needs Google Play services on a device).
 * Silent sign-in answers from the account signed in earlier; otherwise the sign-in screen is
 * needed: getSignInIntent carries the request, and the screen answers through the activity result
 * the host hands back (see GoogleSignIn.getSignedInAccountFromIntent). Sign-out forgets the
 * account and fails with a network error when the device has no connected network.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_CLIENT_ID = "server_client_id";
    static final String EXTRA_ID_TOKEN = "id_token";
    static final String EXTRA_SERVER_AUTH_CODE = "server_auth_code";

    private final Context mContext;
    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        mContext = context;
        mOptions = options;
    }

    public Context getApplicationContext() {
        return mContext;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms")
                .putExtra(EXTRA_CLIENT_ID, mOptions.mServerClientId)
                .putExtra(EXTRA_ID_TOKEN, mOptions.mIdToken)
                .putExtra(EXTRA_SERVER_AUTH_CODE, mOptions.mServerAuthCode);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount last = GoogleSignIn.sLastAccount;
        if (last == null) {
            return Tasks.forException(new ApiException(4, "SIGN_IN_REQUIRED"));
        }
        return Tasks.forResult(new GoogleSignInAccount(last.getEmail(), mOptions.mServerClientId,
                mOptions.mIdToken, mOptions.mServerAuthCode));
    }

    public Task<Void> signOut() {
        GoogleSignIn.sLastAccount = null;
        NetworkInfo network = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return Tasks.forException(new ApiException(7, "NETWORK_ERROR"));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> revokeAccess() {
        return signOut();
    }
}
