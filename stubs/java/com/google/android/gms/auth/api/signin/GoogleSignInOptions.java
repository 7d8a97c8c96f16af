/*
 * Stand-in for Google Sign-In's GoogleSignInOptions (play-services-auth): what a sign-in asks for.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().requestId().requestProfile().build();

    final boolean mId;
    final boolean mProfile;
    final boolean mEmail;
    final String mServerClientId;
    final boolean mIdToken;
    final boolean mServerAuthCode;

    private GoogleSignInOptions(Builder b) {
        mId = b.mId;
        mProfile = b.mProfile;
        mEmail = b.mEmail;
        mServerClientId = b.mServerClientId;
        mIdToken = b.mIdToken;
        mServerAuthCode = b.mServerAuthCode;
    }

    public static final class Builder {
        private boolean mId;
        private boolean mProfile;
        private boolean mEmail;
        private String mServerClientId;
        private boolean mIdToken;
        private boolean mServerAuthCode;

        private Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            mId = options.mId;
            mProfile = options.mProfile;
            mEmail = options.mEmail;
            mServerClientId = options.mServerClientId;
            mIdToken = options.mIdToken;
            mServerAuthCode = options.mServerAuthCode;
        }

        public Builder requestId() {
            mId = true;
            return this;
        }

        public Builder requestProfile() {
            mProfile = true;
            return this;
        }

        public Builder requestEmail() {
            mEmail = true;
            return this;
        }

        /** A one-time code the game's server trades for tokens (offline access). */
        public Builder requestServerAuthCode(String serverClientId, boolean forceCodeForRefreshToken) {
            // The forceCodeForRefreshToken argument is ignored here; Google Sign-In keeps it to
            // ask for a code that also yields a refresh token.
            mServerClientId = serverClientId;
            mServerAuthCode = true;
            return this;
        }

        /** An ID token whose audience is the game's server. */
        public Builder requestIdToken(String serverClientId) {
            // A second, different server client id just replaces the first here, where Google
            // Sign-In rejects it with an IllegalArgumentException.
            mServerClientId = serverClientId;
            mIdToken = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(this);
        }
    }
}
