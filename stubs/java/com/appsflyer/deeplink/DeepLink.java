/*
 * Stand-in for AppsFlyer's DeepLink (af-android-sdk): the clicked link's data (its click event:
 * the link's query parameters plus "link", the link itself).
 */
package com.appsflyer.deeplink;

import org.json.JSONObject;

public class DeepLink {
    private final JSONObject mClickEvent;
    private final boolean mDeferred;

    public DeepLink(JSONObject clickEvent, boolean deferred) {
        mClickEvent = clickEvent;
        mDeferred = deferred;
    }

    public Boolean isDeferred() {
        return mDeferred;
    }

    public JSONObject getClickEvent() {
        return mClickEvent;
    }

    public String getStringValue(String key) {
        return mClickEvent.has(key) ? mClickEvent.optString(key) : null;
    }

    public String getDeepLinkValue() {
        return getStringValue("deep_link_value");
    }

    public String getCampaignId() {
        return getStringValue("campaign_id");
    }

    @Override
    public String toString() {
        return mClickEvent.toString();
    }
}
