/*
 * Stand-in for the LINE SDK's LineLoginApi (LINE login is a sign-in service that is not rebuilt
 * here). getLoginIntent carries the request to the login screen; the screen answers through the
 * activity result the host hands back, read by getLoginResultFromIntent:
 *   the request (the login intent's extras)           -> SUCCESS, an access token of the channel;
 *   a "response_code" extra (a LineApiResponseCode)   -> that outcome (e.g. CANCEL, SERVER_ERROR);
 *   no intent                                         -> INTERNAL_ERROR.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.Scope;

import java.util.ArrayList;
import java.util.UUID;

public final class LineLoginApi {
    private static final String ACTION_LOGIN = "com.linecorp.linesdk.LOGIN";
    private static final String EXTRA_CHANNEL_ID = "channel_id";
    private static final String EXTRA_SCOPES = "scopes";
    private static final String EXTRA_RESPONSE_CODE = "response_code";

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : params.getScopes()) {
            scopes.add(scope.getCode());
        }
        return new Intent(ACTION_LOGIN).putExtra(EXTRA_CHANNEL_ID, channelId)
                .putStringArrayListExtra(EXTRA_SCOPES, scopes);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null);
        }
        if (data.hasExtra(EXTRA_RESPONSE_CODE)) {
            return new LineLoginResult(LineApiResponseCode.valueOf(data.getStringExtra(EXTRA_RESPONSE_CODE)), null);
        }
        String channelId = data.getStringExtra(EXTRA_CHANNEL_ID);
        if (channelId == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null);
        }
        String token = channelId + "." + String.join("+", data.getStringArrayListExtra(EXTRA_SCOPES)) + "." + UUID.randomUUID();
        return new LineLoginResult(LineApiResponseCode.SUCCESS, new LineCredential(new LineAccessToken(token)));
    }
}
