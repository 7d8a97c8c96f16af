/*
 * Stand-in for Google Sign-In's GoogleSignInAccount: the signed-in Google account with the tokens
 * its sign-in asked for (null where not asked for).
 */
package com.google.android.gms.auth.api.signin;

import android.util.Base64;

public class GoogleSignInAccount {
    private final String mEmail;
    private final String mDisplayName;
    private final String mIdToken;
    private final String mServerAuthCode;

    /** The account email signed in with the given options' ID token / server auth code. */
    GoogleSignInAccount(String email, String clientId, boolean idToken, boolean serverAuthCode) {
        mEmail = email;
        mDisplayName = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        mIdToken = idToken ? encode("{\"aud\":\"" + clientId + "\",\"email\":\"" + email + "\"}") : null;
        mServerAuthCode = serverAuthCode ? "4/" + encode(clientId + "|" + email) : null;
    }

    private static String encode(String s) {
        return Base64.encodeToString(s.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public String getEmail() {
        return mEmail;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getIdToken() {
        return mIdToken;
    }

    public String getServerAuthCode() {
        return mServerAuthCode;
    }
}
