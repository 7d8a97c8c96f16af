/*
 * Stand-in for AppsFlyer's DeepLinkListener (af-android-sdk): gets the deep link of a start.
 */
package com.appsflyer.deeplink;

public interface DeepLinkListener {
    void onDeepLinking(DeepLinkResult deepLinkResult);
}
