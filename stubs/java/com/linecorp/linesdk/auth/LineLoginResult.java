/*
 * Stand-in for the LINE SDK's LineLoginResult: how a LINE login ended, with the credential on
 * success (null otherwise).
 */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;

public class LineLoginResult {
    private final LineApiResponseCode mResponseCode;
    private final LineCredential mLineCredential;

    LineLoginResult(LineApiResponseCode responseCode, LineCredential lineCredential) {
        mResponseCode = responseCode;
        mLineCredential = lineCredential;
    }

    public LineApiResponseCode getResponseCode() {
        return mResponseCode;
    }

    public LineCredential getLineCredential() {
        return mLineCredential;
    }
}
