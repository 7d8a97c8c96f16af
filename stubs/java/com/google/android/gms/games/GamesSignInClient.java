/*
 * Stand-in for Play Games Services v2's GamesSignInClient. Play Games signs the player in with the
 * Google account on the device, without a screen: the player is authenticated when the device
 * (the host's AccountManager) has an account of type com.google.
 */
package com.google.android.gms.games;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    private final Context mContext;

    GamesSignInClient(Context context) {
        mContext = context;
    }

    /** The device's Google account that Play Games signs in with, or null. */
    static Account account(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
        return accounts.length == 0 ? null : accounts[0];
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(account(mContext) != null));
    }

    public Task<AuthenticationResult> signIn() {
        return isAuthenticated();
    }

    /** A one-time code for the game's server (serverClientId) to read the player's data. */
    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        Account account = account(mContext);
        if (account == null) {
            return Tasks.forException(new ApiException(4, "SIGN_IN_REQUIRED"));
        }
        if (serverClientId == null || serverClientId.isEmpty()) {
            return Tasks.forException(new ApiException(10, "DEVELOPER_ERROR: server client id is empty"));
        }
        String grant = serverClientId + "|" + account.name + "|" + (forceRefreshToken ? "refresh" : "access");
        return Tasks.forResult("4/" + Base64.encodeToString(grant.getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
    }
}
