/*
 * Exercises the Firebase, AppsFlyer, Facebook and TikTok analytics plug-ins against library
 * doubles that record what they receive. Each plug-in is built by class name through INTLModules
 * and must have init called before it reports anything. Event and revenue reports are checked in
 * the doubles' recorded lists. Deferred deep links and plug-in callbacks are checked by searching
 * messages under the INTLSDK log tag. Login and logout notices are checked through the user id
 * each library holds. The doubles' state and the settings outlive a test, so each test starts the
 * game and afterwards reloads the settings and clears the AppsFlyer referrer link.
 */
package com.fenvitix.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.applinks.AppLinkData;
import com.facebook.appevents.AppEventsLogger;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.analytics.INTLAnalytics;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.core.analytics.AnalyticsInterface;
import com.fenvitix.core.push.PushTokenManager;
import com.fenvitix.tools.INTLModules;
import com.google.firebase.installations.FirebaseInstallations;
import com.syvetix.nk.AppHost;
import com.tiktok.TikTokBusinessSdk;
import com.tiktok.appevents.base.TTBaseEvent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Before
    public void setUp() {
        // Starting the game gives INTLSDK an activity, which the Firebase context and the UAID
        // checks read through INTLSDK.getActivity().
        AppHost.startGame(null);
    }

    @After
    public void tearDown() {
        // Tests change settings with AppHost.setConfig, and reloading the core puts the shipped
        // values back for the next test.
        AppHost.loadCore();
        // The referrer link stays set on the double, so it is cleared here; otherwise the next
        // AppsFlyer init would see a deferred link.
        AppsFlyerLib.setInstallReferrerLink(null);
    }

    /** The plug-in as the core makes it: by class name, through INTLModules. */
    static AnalyticsInterface plugin(String channel) {
        // The channel name is spliced into the class name, so "TikTok" resolves
        // com.fenvitix.analytics.TikTokAnalytics.
        return INTLModules.getInstance().getChannelInstance(AnalyticsInterface.class, "com.fenvitix.analytics." + channel + "Analytics");
    }

    /**
     * Pairs up alternating keys and values: params("a", "1", "b", "2") gives {a=1, b=2}. A
     * repeated key keeps its last value, and an odd count throws on the last key.
     */
    static HashMap<String, String> params(String... kv) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    /**
     * True if any message under the INTLSDK tag contains part; deep link and callback notices are
     * checked this way.
     */
    static boolean logged(String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("INTLSDK")) {
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the auth result passed to onLoginNotify. The 106 reappears as the method_id of the
     * AppsFlyer registration event. A first_login_ of 1 makes the plug-ins report a registration,
     * and 0 makes them report a plain login.
     */
    static INTLAuthResult login(String openId, int firstLogin) {
        INTLAuthResult result = new INTLAuthResult(106, 0);
        result.openid_ = openId;
        result.first_login_ = firstLogin;
        return result;
    }

    /**
     * Scans the whole list and keeps the last match, so after repeated reports under one name the
     * newest wins; the result is null if that name was never logged.
     */
    static Map<String, Object> lastAppsFlyerEvent(String name) {
        Map<String, Object> found = null;
        for (Map.Entry<String, Map<String, Object>> event : AppsFlyerLib.getInstance().loggedEvents) {
            if (event.getKey().equals(name)) {
                found = event.getValue();
            }
        }
        return found;
    }

    @Test
    public void firebaseReportsEventsAndRevenueAndGivesIds() {
        AnalyticsInterface firebase = plugin("Firebase");
        // init logs a channel_start event first, so the two reports below sit at indexes 1 and 2.
        firebase.init();
        firebase.reportEvent("s1", "level_up", params("level", "5"), "");
        firebase.reportRevenue("s2", "purchase", "USD", "4.99", params("sku", "gem"), "");
        Context app = INTLSDK.getActivity().getApplicationContext();
        java.util.List<Map.Entry<String, Bundle>> events = com.google.firebase.analytics.FirebaseAnalytics.getInstance(app).loggedEvents;
        assertEquals("channel_start", events.get(0).getKey());
        assertEquals("5", events.get(1).getValue().getString("level"));
        // The plug-in adds an xwid parameter of its own to the event; only whether it is present
        // is checked.
        assertFalse(events.get(1).getValue().getString("xwid").isEmpty());
        Bundle revenue = events.get(2).getValue();
        assertEquals("purchase", events.get(2).getKey());
        // The revenue string "4.99" is stored as a double under the key value, in the same bundle
        // as the currency and the extra params.
        assertEquals(4.99, revenue.getDouble("value"), 0);
        assertEquals("USD", revenue.getString("currency"));
        assertEquals("gem", revenue.getString("sku"));
        assertEquals(FirebaseInstallations.getInstance().getId().getResult(), INTLAnalytics.getInstallationID("Firebase"));
        assertFalse(INTLAnalytics.getInstanceID("Firebase").isEmpty());

        // the Firebase library writes a deferred link into its preferences, some time later
        System.gc();
        // Committing the link to this preferences file is all it takes for the plug-in to log a
        // deferred Firebase link; no plug-in method is called.
        app.getSharedPreferences("google.analytics.deferred.deeplink.prefs", Context.MODE_PRIVATE)
                .edit().putString("deeplink", "game://stage/3").commit();
        assertTrue(logged("deeplink receive url : game://stage/3, channel : Firebase, deferred : true"));
    }

    @Test
    public void appsFlyerReportsEventsRevenueDeferredLinkAndPushToken() throws Exception {
        String link = "http://127.0.0.1/abcd?deep_link_value=stage3&AF_Channel=fb&campaign=spring&campaign_id=77";
        // The link must be set before init, which reads it as a deferred link; its last path
        // segment, abcd, becomes the invite OneLink id.
        AppsFlyerLib.setInstallReferrerLink(link);
        AppsFlyerLib af = AppsFlyerLib.getInstance();
        // The double's event list persists across tests, so it is cleared; otherwise
        // lastAppsFlyerEvent could pick up earlier events.
        af.loggedEvents.clear();
        AnalyticsInterface appsFlyer = plugin("AppsFlyer");
        appsFlyer.init();
        assertEquals("placeholderDevKey", af.devKey);
        assertEquals("abcd", af.inviteOneLink);
        assertTrue(logged("deeplink receive url : " + link + ", channel : AppsFlyer, deferred : true"));
        // During init the plug-in also answers a callback under observer 1301.
        assertTrue(logged("onPluginRetCallback observerId : 1301"));
        // the click event's keys are renamed for the attribution report
        Map<String, Object> report = lastAppsFlyerEvent("UADeeplink");
        assertEquals("fb", report.get("Channel"));
        assertEquals("spring", report.get("Campaign"));
        assertEquals("77", report.get("CampaignID"));
        assertEquals("stage3", report.get("deep_link_value"));
        assertEquals("11", report.get("is_deferred"));
        assertEquals("13", report.get("Deeplink_result"));

        appsFlyer.reportEvent("s1", "level_up", params("level", "5"), "");
        assertEquals("5", lastAppsFlyerEvent("level_up").get("level"));
        // The caller's af_revenue of "1" is overwritten by the revenue argument, and the currency
        // is added under af_currency.
        appsFlyer.reportRevenue("s2", "af_purchase", "USD", "4.99", params("af_revenue", "1", "sku", "gem"), "");
        Map<String, Object> revenue = lastAppsFlyerEvent("af_purchase");
        assertEquals("4.99", revenue.get("af_revenue"));
        assertEquals("USD", revenue.get("af_currency"));
        assertEquals("gem", revenue.get("sku"));
        assertEquals(af.getAppsFlyerUID(INTLSDK.getActivity()), appsFlyer.getUAID());

        // A token refreshed through PushTokenManager reaches the AppsFlyer plug-in, which hands it
        // to the library as the uninstall token.
        PushTokenManager.getInstance().refreshToken("push-token-1");
        assertEquals("push-token-1", af.uninstallToken);
        // After logout, the library is left with no customer user id.
        appsFlyer.onLogoutNotify();
        assertNull(af.customerUserId);
    }

    @Test
    public void loginNoticesFollowFirstLoginAndAuthReportSetting() {
        AppsFlyerLib af = AppsFlyerLib.getInstance();
        AnalyticsInterface appsFlyer = plugin("AppsFlyer");
        AnalyticsInterface tiktok = plugin("TikTok");
        appsFlyer.init();
        tiktok.init();
        // The lists are cleared after init, so events logged by init cannot shift the indexes
        // checked below.
        af.loggedEvents.clear();
        TikTokBusinessSdk.trackedEvents.clear();

        // Each plug-in gets a new-account notice (first_login 1) and then a returning one
        // (first_login 0). AppsFlyer logs af_complete_registration then af_login, and TikTok
        // tracks Registration then Login.
        appsFlyer.onLoginNotify(login("o1", 1));
        tiktok.onLoginNotify(login("o1", 1));
        appsFlyer.onLoginNotify(login("o2", 0));
        tiktok.onLoginNotify(login("o2", 0));
        assertEquals("af_complete_registration", af.loggedEvents.get(0).getKey());
        assertEquals("106", af.loggedEvents.get(0).getValue().get("method_id"));
        assertEquals("af_login", af.loggedEvents.get(1).getKey());
        assertEquals("Registration", TikTokBusinessSdk.trackedEvents.get(0).eventName);
        assertEquals("Login", TikTokBusinessSdk.trackedEvents.get(1).eventName);
        // TikTok keeps the openid of the latest reported login as its external id.
        assertEquals("o2", TikTokBusinessSdk.externalId);

        // with auth reports off only the user id is updated
        AppHost.setConfig("ANALYTICS_AUTH_REPORT_ENABLE", "0");
        appsFlyer.onLoginNotify(login("o3", 1));
        tiktok.onLoginNotify(login("o3", 1));
        assertEquals("o3", af.customerUserId);
        assertEquals(2, af.loggedEvents.size());
        assertEquals(2, TikTokBusinessSdk.trackedEvents.size());
        // TikTok's external id stays at o2, so with auth reports off TikTok updates nothing at
        // all, while AppsFlyer still takes the new user id.
        assertEquals("o2", TikTokBusinessSdk.externalId);
    }

    @Test
    public void facebookReportsEventsRevenueAndDeferredLink() throws Exception {
        // The deferred link is set on the AppLinkData double before init, which fetches it and
        // logs it as deferred.
        AppLinkData.setDeferredLink("http://127.0.0.1/promo?ref=mail&level=3");
        AppEventsLogger.loggedEvents.clear();
        AnalyticsInterface facebook = plugin("Facebook");
        facebook.init();
        assertTrue(logged("deeplink receive url : http://127.0.0.1/promo?ref=mail&level=3, channel : Facebook, deferred : true"));
        facebook.reportEvent("s1", "level_up", params("level", "5"), "");
        facebook.reportRevenue("s2", "purchase", "USD", "4.99", params("sku", "gem"), "");
        assertEquals("channel_start", AppEventsLogger.loggedEvents.get(0).name);
        AppEventsLogger.Event event = AppEventsLogger.loggedEvents.get(1);
        assertEquals("level_up", event.name);
        assertEquals("5", event.parameters.getString("level"));
        AppEventsLogger.Event purchase = AppEventsLogger.loggedEvents.get(2);
        // The Facebook purchase carries the revenue as a numeric amount and a currency object,
        // separate from its parameters.
        assertEquals(4.99, purchase.amount.doubleValue(), 0);
        assertEquals("USD", purchase.currency.getCurrencyCode());
        assertEquals("gem", purchase.parameters.getString("sku"));
        assertEquals(AppEventsLogger.getAnonymousAppDeviceGUID(INTLSDK.getActivity()), facebook.getUAID());
    }

    @Test
    public void tiktokReportsEventsAndRevenueAndNeedsBothAppIds() throws Exception {
        // With config cleared and the event app id blank, init refuses to start. It needs both the
        // app id and the TT app id, logs that, and leaves config null.
        TikTokBusinessSdk.config = null;
        AppHost.setConfig("TIKTOK_EVENT_APPID", "");
        AnalyticsInterface tiktok = plugin("TikTok");
        tiktok.init();
        assertNull(TikTokBusinessSdk.config);
        assertTrue(logged("TikTok Event SDK need AppId or TTAppId"));

        // Reloading the core restores the shipped app ids, and init can be called again on the
        // same plug-in instance.
        AppHost.loadCore();
        tiktok.init();
        assertEquals("com.syvetix.nk", TikTokBusinessSdk.config.appId);
        assertEquals("7000000000000000001", TikTokBusinessSdk.config.ttAppId);
        assertTrue(TikTokBusinessSdk.tracking);
        assertTrue(logged("Tiktok initSuccess"));
        TikTokBusinessSdk.trackedEvents.clear();
        tiktok.reportEvent("s1", "level_up", params("level", "5"), "");
        // The revenue report is tracked under the event name Purchase, and value and currency are
        // kept as strings in its properties.
        tiktok.reportRevenue("s2", "purchase", "USD", "4.99", params("sku", "gem"), "");
        TTBaseEvent event = TikTokBusinessSdk.trackedEvents.get(0);
        assertEquals("level_up", event.eventName);
        assertEquals("5", event.properties.getString("level"));
        JSONObject purchase = TikTokBusinessSdk.trackedEvents.get(1).properties;
        assertEquals("Purchase", TikTokBusinessSdk.trackedEvents.get(1).eventName);
        assertEquals("4.99", purchase.getString("value"));
        assertEquals("USD", purchase.getString("currency"));
        assertEquals("gem", purchase.getString("sku"));
        assertEquals(TikTokBusinessSdk.getSessionID(), tiktok.getUAID());
        // After logout, TikTok is left with no external id.
        tiktok.onLogoutNotify();
        assertNull(TikTokBusinessSdk.externalId);
    }
}
