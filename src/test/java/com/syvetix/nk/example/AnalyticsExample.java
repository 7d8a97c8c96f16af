/*
 * Runs each analytics plugin of the core through the same sequence of calls and prints what the
 * libraries recorded. setUp starts the game before every test, which loads the native core and the
 * shipped settings. plugin builds a fully qualified class name from a channel and asks INTLModules
 * for an instance of that class. run sends init, an event, a revenue report, login and logout
 * notices, and reads the id. Each test then prints the events kept by the matching library class.
 * extendCalls does the same for the extend objects, whose results go back through the plugin
 * callback.
 */
package com.syvetix.nk.example;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.core.analytics.AnalyticsInterface;
import com.fenvitix.core.push.PushTokenManager;
import com.fenvitix.extend.AppsFlyerExtend;
import com.fenvitix.extend.FirebaseExtend;
import com.fenvitix.tools.INTLModules;
import com.syvetix.nk.AppHost;
import com.tiktok.TikTokBusinessSdk;
import com.tiktok.appevents.base.TTBaseEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The core's part for the analytics plug-ins and the extend calls: each plug-in is made by class
 * name through INTLModules and called; prints what reaches the stand-ins and IT.onPluginRetCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsExample {

    @Before
    public void setUp() {
        // Sends Robolectric's captured log to standard output, so the SDK's log lines are printed
        // with the results.
        ShadowLog.stream = System.out;
        // Starting the game loads the native libraries and the settings that the plugins read when
        // they are created.
        AppHost.startGame(null);
    }

    static AnalyticsInterface plugin(String channel) {
        // The channel is placed between the analytics package and "Analytics". For example,
        // "Firebase" asks for the class FirebaseAnalytics in that package.
        return INTLModules.getInstance().getChannelInstance(AnalyticsInterface.class, "com.fenvitix.analytics." + channel + "Analytics");
    }

    /** init, an event with parameters, revenue, login and logout notices, the id. */
    static void run(AnalyticsInterface plugin) {
        plugin.init();
        HashMap<String, String> params = new HashMap<>();
        params.put("level", "5");
        plugin.reportEvent("seq-event", "level_up", params, "");
        // The same map is reused, so the revenue report carries both "level" = "5" and "sku" =
        // "gem_pack".
        params.put("sku", "gem_pack");
        plugin.reportRevenue("seq-revenue", "purchase", "USD", "4.99", params, "");
        INTLAuthResult login = new INTLAuthResult(106, 0);
        login.openid_ = "player-1";
        login.first_login_ = 1;
        plugin.onLoginNotify(login);
        plugin.onLogoutNotify();
        System.out.println("getUAID : " + plugin.getUAID());
    }

    @Test
    public void firebase() {
        run(plugin("Firebase"));
        for (Map.Entry<?, ?> event : com.google.firebase.analytics.FirebaseAnalytics.getInstance(INTLSDK.getActivity()).loggedEvents) {
            System.out.println("Firebase logged : " + event);
        }
    }

    @Test
    public void appsFlyer() {
        // the link the player clicked before installing: a deferred deep link on the first start
        AppsFlyerLib.setInstallReferrerLink("http://127.0.0.1/abcd?deep_link_value=stage3&af_channel=fb&campaign=spring");
        run(plugin("AppsFlyer"));
        AppsFlyerLib.setInstallReferrerLink(null);
        // The token is refreshed after the plugin's init. The uninstall token printed below shows
        // whether it was passed on to the library.
        PushTokenManager.getInstance().refreshToken("push-token-1");
        for (Map.Entry<?, ?> event : AppsFlyerLib.getInstance().loggedEvents) {
            System.out.println("AppsFlyer logged : " + event);
        }
        System.out.println("AppsFlyer uninstall token : " + AppsFlyerLib.getInstance().uninstallToken);
    }

    @Test
    public void facebook() {
        run(plugin("Facebook"));
        for (AppEventsLogger.Event event : AppEventsLogger.loggedEvents) {
            // An event with no name is a purchase, so it is printed by amount and currency
            // instead.
            System.out.println("Facebook logged : " + (event.name != null ? event.name : "purchase " + event.amount + " " + event.currency) + " " + event.parameters);
        }
    }

    @Test
    public void tiktok() {
        run(plugin("TikTok"));
        for (TTBaseEvent event : TikTokBusinessSdk.trackedEvents) {
            System.out.println("TikTok tracked : " + event.eventName + " " + event.properties);
        }
    }

    @Test
    public void extendCalls() {
        // init runs first so the extend calls below act on a started plugin.
        plugin("AppsFlyer").init();
        AppsFlyerExtend appsFlyer = INTLModules.getInstance().getChannelInstance(AppsFlyerExtend.class, "com.fenvitix.extend.AppsFlyerExtend", "seq-extend", false);
        appsFlyer.getAppsFlyerUID("", "seq-uid");
        // Invite link parameters are passed as one JSON object in a string.
        appsFlyer.generateInviteLinkUrl("{\"campaign\":\"spring\",\"channel\":\"line\",\"level\":\"5\"}", "seq-invite");
        FirebaseExtend firebase = INTLModules.getInstance().getChannelInstance(FirebaseExtend.class, "com.fenvitix.extend.FirebaseExtend", "seq-extend", false);
        firebase.getInstanceIDAsync("", "seq-instance");
        firebase.setUserProperty("{\"name\":\"level\",\"value\":\"5\"}", "seq-property");
    }
}
