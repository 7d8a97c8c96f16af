/*
 * Stand-in for the Facebook SDK's AppLinkData (facebook-applinks): the deferred app link of this
 * install is the link the user clicked before installing, which the host gives through
 * setDeferredLink (the service's part); the fetch answers with it, once, or with null. The link's
 * query parameters become the argument bundle; "ref" and "promo_code" are read from them.
 */
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLinkData {
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private static String sDeferredLink;

    private final Uri mTargetUri;
    private final Bundle mArguments = new Bundle();

    private AppLinkData(Uri targetUri) {
        mTargetUri = targetUri;
        for (String name : targetUri.getQueryParameterNames()) {
            mArguments.putString(name, targetUri.getQueryParameter(name));
        }
        mArguments.putString("target_url", targetUri.toString());
    }

    /** The host's (service's) part: the link clicked before this install, null for none. */
    public static void setDeferredLink(String link) {
        sDeferredLink = link;
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        String link = sDeferredLink;
        sDeferredLink = null;
        handler.onDeferredAppLinkDataFetched(link == null ? null : new AppLinkData(Uri.parse(link)));
    }

    public Uri getTargetUri() {
        return mTargetUri;
    }

    public JSONObject getAppLinkData() {
        JSONObject data = new JSONObject();
        try {
            data.put("target_url", mTargetUri.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return data;
    }

    public boolean isAutoAppLink() {
        return false;
    }

    public String getPromotionCode() {
        return mTargetUri.getQueryParameter("promo_code");
    }

    public String getRef() {
        return mTargetUri.getQueryParameter("ref");
    }

    public Bundle getRefererData() {
        return null;
    }

    public Bundle getArgumentBundle() {
        return mArguments;
    }
}
