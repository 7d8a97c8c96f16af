/*
 * Stand-in for AppsFlyer's AppsFlyerConversionListener (af-android-sdk): gets the install's
 * attribution when the SDK starts.
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
