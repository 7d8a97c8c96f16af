/*
 * Stand-in for AppsFlyer's LinkGenerator (af-android-sdk): builds the invite link
 * http://127.0.0.1/<OneLink id>?campaign=..&channel=..&<parameters> from what it was given;
 * without a OneLink id it answers with an error.
 */
package com.appsflyer.share;

import android.content.Context;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class LinkGenerator {
    public interface ResponseListener {
        void onResponse(String link);

        void onResponseError(String error);
    }

    private final String mOneLinkId;
    private final Map<String, String> mParams = new LinkedHashMap<>();
    private String mCampaign;
    private String mChannel;

    LinkGenerator(String oneLinkId) {
        mOneLinkId = oneLinkId;
    }

    public LinkGenerator addParameter(String key, String value) {
        mParams.put(key, value);
        return this;
    }

    public LinkGenerator setCampaign(String campaign) {
        mCampaign = campaign;
        return this;
    }

    public LinkGenerator setChannel(String channel) {
        mChannel = channel;
        return this;
    }

    public Map<String, String> getUserParams() {
        return mParams;
    }

    public void generateLink(Context context, ResponseListener listener) {
        if (mOneLinkId == null || mOneLinkId.isEmpty()) {
            listener.onResponseError("invite OneLink id is not set");
            return;
        }
        Uri.Builder link = Uri.parse("http://127.0.0.1/" + mOneLinkId).buildUpon()
                .appendQueryParameter("campaign", mCampaign)
                .appendQueryParameter("channel", mChannel);
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            link.appendQueryParameter(param.getKey(), param.getValue());
        }
        // In this stub the listener is answered at once on the calling thread with a locally built
        // link, unlike AppsFlyer, which asks its servers for a short link first.
        listener.onResponse(link.build().toString());
    }
}
