/*
 * Runs the web login of the auth plug-in that plugin() looks up by channel name. login makes the
 * game start a login screen for result, and the test drives that screen's web view. The screen's
 * result then goes back through the game's onActivityResult, and the answer is read with
 * result(seq, id). The tests cover a successful login with the extra JSON merged into
 * channel_info_, malformed extra JSON, a closed screen, and an empty INTL_URL setting.
 */
package com.fenvitix.wrapper;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.core.auth.AuthInterface;
import com.syvetix.nk.AppHost;
import com.syvetix.nk.MainActivity;
import com.syvetix.nk.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static com.fenvitix.auth.SignInHost.call;
import static com.fenvitix.auth.SignInHost.plugin;
import static com.fenvitix.auth.SignInHost.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TwitterWebLoginTest {
    private MainActivity game;
    private AuthInterface twitter;

    @Before
    public void start() {
        game = AppHost.startGame(null).get();
        twitter = plugin("Twitter");
    }

    @After
    public void restoreSettings() {
        // Reloading the core after each test restores the configuration, which the last test
        // changes with setConfig.
        AppHost.loadCore();
    }

    /** The login screen TwitterWrapper started; finish() hands its result back to the game. */
    private void onScreen(java.util.function.Consumer<TwitterWebActivity> user) {
        // Takes the activity the game started for result; its url extra must point at the login
        // page.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("http://127.0.0.1:8080/jssdk/twitterlogin.html", started.intent.getStringExtra("url"));
        TwitterWebActivity screen = Robolectric.buildActivity(TwitterWebActivity.class, started.intent).setup().get();
        user.accept(screen);
        assertTrue(screen.isFinishing());
        // The screen's result code and intent go back to the game with the original request code,
        // the way the system would return them.
        game.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The login page sends token t-1 and secret s-1 to the web view's prompt. */
    private static void sendToken(WebView page) {
        try {
            String token = new JSONObject().put("oauth_token", "t-1").put("oauth_secret", "s-1").toString();
            String auth = new JSONObject().put("ret_code", 0).put("plugin_data", token).toString();
            String message = new JSONObject().put("INTLMethod", "jsSendResult")
                    .put("data", new JSONObject().put("channelAuthResult", auth).toString()).toString();
            shadowOf(page).getWebChromeClient().onJsPrompt(page, page.getUrl(), message, "", null);
        } catch (Exception e) {
            // Checked JSON exceptions become an AssertionError, so the helper can be called inside
            // a Consumer lambda.
            throw new AssertionError(e);
        }
    }

    private static WebView page(TwitterWebActivity screen) {
        // The web view is the first child of the screen's web view layout.
        return (WebView) ((FrameLayout) screen.findViewById(R.id.twitter_web_view_layout)).getChildAt(0);
    }

    @Test
    public void signsInThroughTheWebPageAndOut() throws Exception {
        INTLBaseParams login = call(102, "{\"clearTwitterCookie\":true}");
        twitter.login(login, "");
        onScreen(screen -> {
            WebView page = page(screen);
            // Full progress must hide the progress bar.
            shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
            assertEquals(View.GONE, screen.findViewById(R.id.twitter_bar_progress).getVisibility());
            sendToken(page);
        });
        JSONObject res = result(login.seq_id_, 106);
        assertEquals("Twitter", res.getString("channel"));
        // channel_info_ holds the token and secret from the page, with clearTwitterCookie from the
        // login's extra JSON appended.
        assertEquals("{\"oauth_token\":\"t-1\",\"oauth_secret\":\"s-1\",\"clearTwitterCookie\":true}", INTLAuth.getAuthResult().channel_info_);

        INTLBaseParams logout = call(107, "");
        twitter.logout(logout);
        // Logout answers under id 105 with ret_code 0.
        assertEquals(0, result(logout.seq_id_, 105).getInt("ret_code"));
    }

    @Test
    public void keepsTheTokenWhenTheExtraJsonIsMalformed() throws Exception {
        // The extra JSON lacks its closing brace; the login still succeeds, and channel_info_
        // keeps only the token and secret.
        INTLBaseParams login = call(102, "{\"clearTwitterCookie\":true");
        twitter.login(login, "");
        onScreen(screen -> sendToken(page(screen)));
        assertEquals(0, result(login.seq_id_, 106).getInt("ret_code"));
        assertEquals("{\"oauth_token\":\"t-1\",\"oauth_secret\":\"s-1\"}", INTLAuth.getAuthResult().channel_info_);
    }

    @Test
    public void reportsAClosedScreenAndAMissingUrl() throws Exception {
        INTLBaseParams closed = call(102, "");
        twitter.login(closed, "");
        onScreen(screen -> screen.findViewById(R.id.twitter_btn_close).performClick());
        JSONObject res = result(closed.seq_id_, 101);
        // Closing the screen answers under id 101 with ret_code 2 and third_code 1.
        assertEquals(2, res.getInt("ret_code"));
        assertEquals(1, res.getInt("third_code"));

        // With INTL_URL empty, login answers ret_code 11 under id 101 with no screen driven by the
        // test.
        AppHost.setConfig("INTL_URL", "");
        INTLBaseParams missing = call(102, "");
        twitter.login(missing, "");
        assertEquals(11, result(missing.seq_id_, 101).getInt("ret_code"));
    }
}
