/*
 * Stand-in for the Facebook SDK's FacebookRequestError: why a Graph request failed.
 */
package com.facebook;

public class FacebookRequestError {
    private final int mErrorCode;
    private final String mErrorMessage;

    public FacebookRequestError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
