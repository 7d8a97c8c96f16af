/*
 * Stand-in for the LINE SDK's LineApiClient: the LINE platform's API client for one channel.
 */
package com.linecorp.linesdk.api;

import android.content.Context;
import android.util.Log;

public class LineApiClient {
    private final Context mContext;
    private final String mChannelId;

    LineApiClient(Context context, String channelId) {
        mContext = context;
        mChannelId = channelId;
    }

    /** Revokes the channel's sign-in on this device. */
    public void logout() {
        Log.i("LineApiClient", "logout of channel " + mChannelId);
    }
}
