/*
 * Checks how INTLConfig reads the core's settings: typed getters that fall back to the caller's
 * default, and web URLs built from the SDK host setting. Each test starts from the shipped
 * settings and reloads them afterwards. TEST_VALUE is blanked before the reload, so values set
 * through AppHost.setConfig do not carry over.
 */
package com.fenvitix.api.config;

import com.syvetix.nk.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The settings the core holds, read through INTLConfig. */
@RunWith(RobolectricTestRunner.class)
public class INTLConfigTest {

    @Before
    public void loadShippedSettings() {
        AppHost.loadCore();
    }

    @After
    public void restore() {
        AppHost.setConfig("TEST_VALUE", "");
        AppHost.loadCore();
    }

    @Test
    public void shippedSettingsAreReadWithTheirTypes() {
        assertEquals("Facebook,Google,Line,Twitter", INTLConfig.getConfig("LIFECYCLE", ""));
        assertTrue(INTLConfig.getConfig("ANDROID_LOCAL_NOTIFICATION_ENABLE", false));
        assertEquals(1001, INTLConfig.getConfig("GAME_ID", 0));
        assertEquals(1001L, INTLConfig.getConfig("GAME_ID", 0L));
        assertEquals("fallback", INTLConfig.getConfig("NO_SUCH_KEY", "fallback"));
        assertEquals(45, INTLConfig.getConfig("NO_SUCH_KEY", 45));
        assertTrue(INTLConfig.getConfig("NO_SUCH_KEY", true));
        // Read under INTLConfig.PROJECT_APAS, the same key answers the default, so settings are
        // kept separately for each project.
        assertEquals("", INTLConfig.getConfig("LIFECYCLE", "", INTLConfig.PROJECT_APAS));
    }

    @Test
    public void readingRules() {
        AppHost.setConfig("TEST_VALUE", "abc");
        // A value that does not parse as a number gives the default, for int and long alike.
        assertEquals(45, INTLConfig.getConfig("TEST_VALUE", 45));
        assertEquals(45L, INTLConfig.getConfig("TEST_VALUE", 45L));
        AppHost.setConfig("TEST_VALUE", "true");
        // The same text "true" reads as false through getConfig with a boolean default but as true
        // through getBool, so the two getters treat booleans differently.
        assertFalse(INTLConfig.getConfig("TEST_VALUE", true));
        assertTrue(INTLConfig.getBool("TEST_VALUE", false));
    }

    @Test
    public void webUrlsComeFromTheSdkHost() {
        assertEquals("http://127.0.0.1:8080/jssdk/webview-thirdlogin.html",
                INTLConfig.getJSSDKCommonWebDomainUrl("jssdk/webview-thirdlogin.html"));
        assertEquals("http://127.0.0.1:8080/jssdk/twitterlogin.html", INTLConfig.getTwitterUrl());
        // Blanking INTL_URL also blanks the Twitter URL, which shows the web URLs are built from
        // INTL_URL.
        AppHost.setConfig("INTL_URL", "");
        assertEquals("", INTLConfig.getTwitterUrl());
    }
}
