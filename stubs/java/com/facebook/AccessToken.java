/*
 * Stand-in for the Facebook SDK's AccessToken: a user's token for the app.
 */
package com.facebook;

public class AccessToken {
    private final String mToken;
    private final String mGraphDomain;

    public AccessToken(String token, String graphDomain) {
        mToken = token;
        mGraphDomain = graphDomain;
    }

    public String getToken() {
        return mToken;
    }

    public String getGraphDomain() {
        return mGraphDomain;
    }
}
