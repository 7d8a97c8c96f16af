/*
 * Stand-in for AppsFlyer's DeepLinkResult (af-android-sdk): the outcome of resolving a start's
 * deep link.
 */
package com.appsflyer.deeplink;

public class DeepLinkResult {
    public enum Status {FOUND, NOT_FOUND, ERROR}

    /** Why a deep link could not be resolved. */
    public enum Error {NO_DEV_KEY}

    private final Status mStatus;
    private final DeepLink mDeepLink;
    private final Error mError;

    public DeepLinkResult(DeepLink deepLink, Error error) {
        mDeepLink = deepLink;
        mError = error;
        mStatus = error != null ? Status.ERROR : deepLink != null ? Status.FOUND : Status.NOT_FOUND;
    }

    public Status getStatus() {
        return mStatus;
    }

    public Error getError() {
        return mError;
    }

    public DeepLink getDeepLink() {
        return mDeepLink;
    }
}
