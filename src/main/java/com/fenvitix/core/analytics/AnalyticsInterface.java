/*
 * Contract for an analytics backend: setup, login and logout notices, revenue and event reports
 * tagged with an invoke id, a UAID getter, and a consent hook that does nothing by default.
 */
package com.fenvitix.core.analytics;

import com.fenvitix.api.auth.INTLAuthResult;

import java.util.HashMap;

public interface AnalyticsInterface {
    void init();

    void onLoginNotify(INTLAuthResult authResult);

    void onLogoutNotify();

    void reportRevenue(String productId, String productName, String price, String currency, HashMap<String, String> values, String invokeId);

    void reportEvent(String dataSource, String eventName, HashMap<String, String> values, String invokeId);

    String getUAID();
    default void setConsent(String resultJson) {}
}
