/*
 * Drives the Google, GooglePGS, Facebook, Line and Apple sign-in plug-ins through login,
 * auto-login and logout as the core would, using SignInHost. A login starts a sign-in screen for
 * result, answer completes it with chosen extras, and result waits for the plug-in's answer under
 * an observer id. Success is checked through ret_code and through the channel tokens held in
 * INTLAuth's auth result. Each test gets a freshly started game, and the settings are reloaded
 * afterwards because several tests blank them.
 */
package com.fenvitix.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.common.LineUtil;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.auth.AutoLoginInterface;
import com.syvetix.nk.AppHost;
import com.syvetix.nk.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import static com.fenvitix.auth.SignInHost.answer;
import static com.fenvitix.auth.SignInHost.call;
import static com.fenvitix.auth.SignInHost.plugin;
import static com.fenvitix.auth.SignInHost.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInChannelsTest {
    private MainActivity game;

    @Before
    public void start() {
        game = AppHost.startGame(null).get();
    }

    @After
    public void restoreSettings() {
        AppHost.loadCore();
    }

    /** The sign-in's tokens reach the core, which holds them as the channel info. */
    private static void assertToken(JSONObject res, String channel, String key) throws Exception {
        // key names the token each channel stores: id_token for Google, code for GooglePGS, and
        // access_token for Facebook and Line.
        assertEquals(0, res.getInt("ret_code"));
        assertEquals(channel, res.getString("channel"));
        assertTrue(new JSONObject(INTLAuth.getAuthResult().channel_info_).getString(key).length() > 0);
    }

    private static void assertLoggedOut(INTLBaseParams call) throws Exception {
        // A logout call (method 107) is answered under observer 105, and the answer keeps
        // method_id 107.
        JSONObject res = result(call.seq_id_, 105);
        assertEquals(107, res.getInt("method_id"));
        assertEquals(0, res.getInt("ret_code"));
    }

    @Test
    public void googleSignsInThroughItsScreenAndOut() throws Exception {
        AuthInterface google = plugin("Google");
        // Login calls use method id 102 and, in these tests, are answered under observer 106 on
        // success and under 101 on failure.
        INTLBaseParams login = call(102, "");
        google.login(login, "");
        // Answering OK with an account name completes the Google sign-in screen.
        answer(game, Activity.RESULT_OK, AccountManager.KEY_ACCOUNT_NAME, "player@example.com");
        JSONObject signedIn = result(login.seq_id_, 106);
        assertToken(signedIn, "Google", "id_token");
        // autoLogin answers the channel data of the sign-in the core holds, and the core keeps it
        String held = INTLAuth.getAuthResult().channel_info_;
        // Auto-login uses method id 101, and its success also comes under observer 106.
        INTLBaseParams auto = call(101, "");
        ((AutoLoginInterface) google).autoLogin(auto, "");
        assertEquals(0, result(auto.seq_id_, 106).getInt("ret_code"));
        assertEquals(held, INTLAuth.getAuthResult().channel_info_);
        INTLBaseParams logout = call(107, "");
        google.logout(logout);
        assertLoggedOut(logout);
        INTLBaseParams afterLogout = call(101, "");
        ((AutoLoginInterface) google).autoLogin(afterLogout, "");
        // Only the wait matters here: it makes the check below run after the callback, and the ret
        // code is not checked.
        result(afterLogout.seq_id_, 106);
        assertNull(INTLAuth.getAuthResult().channel_info_);
    }

    @Test
    public void googleKeepsTheTokenAndTheAccountOutOfTheLog() throws Exception {
        INTLBaseParams login = call(102, "");
        plugin("Google").login(login, "");
        answer(game, Activity.RESULT_OK, AccountManager.KEY_ACCOUNT_NAME, "player@example.com");
        assertToken(result(login.seq_id_, 106), "Google", "id_token");
        String token = new JSONObject(INTLAuth.getAuthResult().channel_info_).getString("id_token");
        // Every INTLSDK message is searched, so neither the token, the account name nor a name :
        // prefix of it may appear anywhere.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("INTLSDK")) {
            assertFalse(item.msg, item.msg.contains(token) || item.msg.contains("player@example.com")
                    || item.msg.contains("name : player"));
        }
    }

    @Test
    public void googleLogoutAnswersWhenSignOutFails() throws Exception {
        AuthInterface google = plugin("Google");
        google.login(call(102, ""), "");
        answer(game, Activity.RESULT_OK, AccountManager.KEY_ACCOUNT_NAME, "player@example.com");
        // With no active network the sign-out cannot go through, yet logout must still answer
        // success.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        INTLBaseParams logout = call(107, "");
        google.logout(logout);
        assertLoggedOut(logout);
    }

    @Test
    public void googleCancelStopsTheKeepAliveService() throws Exception {
        // With this setting, login also starts GoogleKeepAliveService alongside the sign-in
        // screen.
        AppHost.setConfig("GOOGLE_LOGIN_FOREGROUND_SERVICE_ENABLED", "1");
        INTLBaseParams login = call(102, "");
        plugin("Google").login(login, "");
        Intent service = shadowOf(game.getApplication()).getNextStartedService();
        assertEquals(GoogleKeepAliveService.class.getName(), service.getComponent().getClassName());
        // The cancel is sent straight to onActivityResult with null data, because answer would
        // copy the started intent into the reply.
        game.onActivityResult(shadowOf(game).getNextStartedActivityForResult().requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(service.getComponent(), shadowOf(game.getApplication()).getNextStoppedService().getComponent());
        JSONObject res = result(login.seq_id_, 101);
        assertEquals(2, res.getInt("ret_code"));
        assertEquals(12501, res.getInt("third_code"));
    }

    @Test
    public void googlePGSSignsInWithTheDevicesAccountOnly() throws Exception {
        AuthInterface pgs = plugin("GooglePGS");
        INTLBaseParams none = call(101, "");
        pgs.login(none, "");
        // Without a Google account on the device, GooglePGS login fails with 9999 under observer
        // 101.
        assertEquals(9999, result(none.seq_id_, 101).getInt("ret_code"));

        AccountManager.get(game).addAccountExplicitly(new Account("player@example.com", "com.google"), null, null);
        INTLBaseParams login = call(101, "");
        pgs.login(login, "");
        assertToken(result(login.seq_id_, 106), "GooglePGS", "code");
        INTLBaseParams logout = call(107, "");
        pgs.logout(logout);
        assertLoggedOut(logout);
    }

    @Test
    public void facebookSplitsPermissionsAtCommas() throws Exception {
        AuthInterface facebook = plugin("Facebook");
        INTLBaseParams login = call(102, "");
        // The string is split at commas and the spaces around each permission are trimmed.
        facebook.login(login, " email , user_friends,public_profile, gaming_profile ");
        Intent screen = answer(game, Activity.RESULT_OK, null, null);
        assertEquals(Arrays.asList("email", "user_friends", "public_profile", "gaming_profile"),
                screen.getStringArrayListExtra("permissions"));
        assertToken(result(login.seq_id_, 106), "Facebook", "access_token");
        INTLBaseParams logout = call(107, "");
        facebook.logout(logout);
        assertLoggedOut(logout);

        INTLBaseParams defaults = call(102, "");
        facebook.login(defaults, "");
        // An error_message extra in an OK result fails the login with 9999 and passes its text on
        // as third_msg; an empty permission string gives email and public_profile.
        screen = answer(game, Activity.RESULT_OK, "error_message", "network down");
        assertEquals(Arrays.asList("email", "public_profile"), screen.getStringArrayListExtra("permissions"));
        JSONObject error = result(defaults.seq_id_, 101);
        assertEquals(9999, error.getInt("ret_code"));
        assertEquals("network down", error.getString("third_msg"));
    }

    @Test
    public void lineSignsInThroughItsScreenAndOut() throws Exception {
        AuthInterface line = plugin("Line");
        INTLBaseParams login = call(102, "");
        line.login(login, "profile,openid");
        answer(game, Activity.RESULT_OK, null, null);
        assertToken(result(login.seq_id_, 106), "Line", "access_token");
        INTLBaseParams logout = call(107, "");
        line.logout(logout);
        assertLoggedOut(logout);
    }

    @Test
    public void lineReportsScreenErrorsAndAMissingChannelId() throws Exception {
        INTLBaseParams failed = call(102, "");
        plugin("Line").login(failed, "");
        // A response_code extra of SERVER_ERROR in an OK result fails the login with 9999.
        answer(game, Activity.RESULT_OK, "response_code", "SERVER_ERROR");
        assertEquals(9999, result(failed.seq_id_, 101).getInt("ret_code"));

        AppHost.setConfig("LINE_CHANNEL_ID", "");
        // Clearing the cached client and the channel id, then building a new LineAuth directly
        // with the call's sequence id, makes login meet the missing id: ret_code 17, third code
        // 13.
        LineUtil.lineApiClient = null;
        INTLBaseParams login = call(102, "");
        new LineAuth(login.seq_id_).login(login, "");
        JSONObject res = result(login.seq_id_, 101);
        assertEquals(17, res.getInt("ret_code"));
        assertEquals(13, res.getInt("third_code"));
    }

    @Test
    public void appleOpensItsWebLoginOnlyWithAWebAppId() throws Exception {
        AuthInterface apple = plugin("Apple");
        INTLBaseParams login = call(102, "");
        apple.login(login, "");
        // The URL carries gameid and a URL-encoded extra_params with channel id 15, the web app id
        // and the SDK host; the options JSON after it must hold this call's seqID.
        String open = "openUrl : http://127.0.0.1:8080/jssdk/webview-thirdlogin.html?gameid=1001&extra_params="
                + "channelid%3d15%26channel%3dApple%26app_id%3dcom.syvetix.nk.web%26intl_host%3dhttp%3a%2f%2f127.0.0.1%3a8080%2f"
                + ", options : ";
        boolean opened = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("INTLSDK")) {
            // The |= keeps opened true once any message matches.
            opened |= item.msg.startsWith(open) && new JSONObject(item.msg.substring(open.length()))
                    .getString("seqID").equals(login.seq_id_);
        }
        assertTrue(opened);

        AppHost.setConfig("APPLE_WEB_APP_ID", "");
        INTLBaseParams missing = call(102, "");
        apple.login(missing, "");
        // Without a web app id, login answers 13 under observer 101.
        assertEquals(13, result(missing.seq_id_, 101).getInt("ret_code"));
        INTLBaseParams logout = call(107, "");
        // Logout still answers success even though no sign-in succeeded.
        apple.logout(logout);
        assertLoggedOut(logout);
    }
}
