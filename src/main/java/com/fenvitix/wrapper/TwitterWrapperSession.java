/*
 * Holds the four values immutably: each field is final and set once in the constructor without
 * checks, so any of them may be null as passed.
 */
package com.fenvitix.wrapper;

/**
 * The Twitter session a web login gave: OAuth token and secret and the user.
 */
public class TwitterWrapperSession {
    private final String mAuthToken;
    private final String mAuthTokenSecret;
    private final String mUserId;
    private final String mUserName;

    /**
     * The order is token, secret, user id, user name. Since all four are String, swapped arguments
     * compile unnoticed.
     */
    public TwitterWrapperSession(String authToken, String authTokenSecret, String userId, String userName) {
        mAuthToken = authToken;
        mAuthTokenSecret = authTokenSecret;
        mUserId = userId;
        mUserName = userName;
    }

    public String getAuthToken() {
        return mAuthToken;
    }

    public String getAuthTokenSecret() {
        return mAuthTokenSecret;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }
}
