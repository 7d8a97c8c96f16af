/*
 * Calls the AppsFlyer and Firebase extend channels the way the core does. It checks both their
 * direct return values and the results they log for observer 1301. result() scans the INTLSDK log
 * for the last such line that names the method. The tests also read library state, such as
 * loggedEvents and userProperties, to see what reached the SDKs.
 */
package com.fenvitix.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.core.analytics.AnalyticsInterface;
import com.fenvitix.tools.INTLModules;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.syvetix.nk.AppHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ExtendTest {

    @Before
    public void setUp() {
        AppHost.startGame(null);
    }

    /** The last 1301 result of the extend method, as the core gets it. */
    static JSONObject result(String method) throws Exception {
        JSONObject found = null;
        // Keeps scanning to the end so the last matching line wins, which lets one test call the
        // same method several times.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("INTLSDK")) {
            int at = item.msg.indexOf("observerId : 1301, result : ");
            // Matches the method name in quotes, so a line for a different method is skipped even
            // when its name contains this one.
            if (at >= 0 && item.msg.contains("\"" + method + "\"")) {
                // 28 is the length of the marker "observerId : 1301, result : ", so the substring
                // starts at the JSON object.
                found = new JSONObject(item.msg.substring(at + 28));
            }
        }
        return found;
    }

    @Test
    public void appsFlyerGivesUidAndInviteLink() throws Exception {
        // the core has started the AppsFlyer analytics plug-in
        INTLModules.getInstance().<AnalyticsInterface>getChannelInstance(AnalyticsInterface.class,
                "com.fenvitix.analytics.AppsFlyerAnalytics").init();
        AppsFlyerExtend extend = INTLModules.getInstance().getChannelInstance(AppsFlyerExtend.class,
                "com.fenvitix.extend.AppsFlyerExtend", "s0", false);
        String uid = AppsFlyerLib.getInstance().getAppsFlyerUID(INTLSDK.getActivity());
        // The UID comes back both as the return value and as ret_msg of a result with ret_code 0.
        assertEquals(uid, extend.getAppsFlyerUID("", "s1"));
        assertEquals(0, result("getAppsFlyerUID").getInt("ret_code"));
        assertEquals(uid, result("getAppsFlyerUID").getString("ret_msg"));

        extend.generateInviteLinkUrl("{\"campaign\":\"spring\",\"channel\":\"line\",\"level\":\"5\"}", "s2");
        JSONObject link = result("generateInviteLinkUrl");
        assertEquals(0, link.getInt("ret_code"));
        String url = link.getString("ret_msg");
        assertTrue(url, url.startsWith("http://127.0.0.1/abcd?campaign=spring&channel=line"));
        // The generated link carries campaign and channel as query parameters, the extra level
        // key, and the AppsFlyer UID as deep_link_sub10.
        assertTrue(url, url.contains("level=5") && url.contains("deep_link_sub10=" + uid));
        Map<String, Object> report = null;
        // The last UADeeplink event is the one checked, in case several were logged.
        for (Map.Entry<String, Map<String, Object>> event : AppsFlyerLib.getInstance().loggedEvents) {
            if (event.getKey().equals("UADeeplink")) {
                report = event.getValue();
            }
        }
        assertEquals(url, report.get("af_one_link_generated"));
        // The logged report is expected to give Deeplink_result "11" along with the link, channel
        // and campaign.
        assertEquals("11", report.get("Deeplink_result"));
        assertEquals("line", report.get("Channel"));
        assertEquals("spring", report.get("Campaign"));
    }

    @Test
    public void appsFlyerAnswersWhileTheSdkHasNoActivity() throws Exception {
        AppsFlyerExtend extend = INTLModules.getInstance().getChannelInstance(AppsFlyerExtend.class,
                "com.fenvitix.extend.AppsFlyerExtend", "s0", false);
        Activity game = INTLSDK.getActivity();
        // Clears the SDK's cached activity for the two calls below, which are expected to answer
        // with ret_code 3.
        ReflectionHelpers.setStaticField(INTLSDK.class, "mActivityCached", null);
        extend.generateInviteLinkUrl("{\"campaign\":\"spring\"}", "s1");
        assertEquals(3, result("generateInviteLinkUrl").getInt("ret_code"));
        extend.logInvite("{\"channel\":\"line\",\"referrerId\":\"7\"}", "s2");
        assertEquals(3, result("logInvite").getInt("ret_code"));
        // Put back because static state carries into later tests in this JVM.
        ReflectionHelpers.setStaticField(INTLSDK.class, "mActivityCached", game);
    }

    @Test
    public void firebaseGivesInstanceIdAndSetsUserProperties() throws Exception {
        FirebaseExtend extend = INTLModules.getInstance().getChannelInstance(FirebaseExtend.class,
                "com.fenvitix.extend.FirebaseExtend", "s0", false);
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(INTLSDK.getActivity());
        extend.getInstanceIDAsync("", "s1");
        // The instance ID is fetched asynchronously; its value is expected as ret_msg of the
        // logged result.
        assertEquals(firebase.getAppInstanceId().getResult(), result("getInstanceIDAsync").getString("ret_msg"));

        extend.setUserProperty("{\"name\":\"level\",\"value\":\"5\"}", "s2");
        assertEquals("5", firebase.userProperties.get("level"));
        // Leaving out value deletes the property, so it is gone from userProperties and the result
        // says so.
        extend.setUserProperty("{\"name\":\"level\"}", "s3");
        assertNull(firebase.userProperties.get("level"));
        assertEquals("delete user property success", result("setUserProperty").getString("ret_msg"));
        extend.setUserProperty("{}", "s4");
        // An empty object, with no name, is expected to give ret_code 11.
        assertEquals(11, result("setUserProperty").getInt("ret_code"));
    }
}
