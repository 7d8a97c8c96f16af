/*
 * Stand-in for the LINE SDK's LineApiClientBuilder (a sign-in service that is not rebuilt here).
 */
package com.linecorp.linesdk.api;

import android.content.Context;

public class LineApiClientBuilder {
    private final Context mContext;
    private final String mChannelId;

    public LineApiClientBuilder(Context context, String channelId) {
        if (channelId == null || channelId.isEmpty()) {
            throw new IllegalArgumentException("channel id is empty");
        }
        mContext = context.getApplicationContext();
        mChannelId = channelId;
    }

    public LineApiClient build() {
        return new LineApiClient(mContext, mChannelId);
    }
}
