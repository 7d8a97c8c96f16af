package com.syvetix.nk.example;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.fenvitix.achievement.GooglePGSAchievement;
import com.fenvitix.auth.SignInHost;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.auth.AutoLoginInterface;
import com.fenvitix.tools.INTLModules;
import com.fenvitix.tools.IT;
import com.fenvitix.wrapper.TwitterWebActivity;
import com.syvetix.nk.AppHost;
import com.syvetix.nk.MainActivity;
import com.syvetix.nk.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import static com.fenvitix.auth.SignInHost.call;
import static com.fenvitix.auth.SignInHost.plugin;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's sign-in channels and achievements as the core drives them: it creates each plug-in by
 * class name, calls login, the login screen's answer comes back through MainActivity (done here
 * as the host would), then logout. Prints what reaches IT.onPluginRetCallback (observer 106 =
 * channel token data, 101 = failure, 105 = logout, 2701 = achievements).
 */
@RunWith(RobolectricTestRunner.class)
public class AuthExample {
    private MainActivity game;

    @Before
    public void start() {
        ShadowLog.stream = System.out;
        game = AppHost.startGame(null).get();
    }

    /** The host's part: the screen the plug-in started answers through MainActivity. */
    private void answer(int resultCode, String extraKey, String extraValue) {
        System.out.println("screen answered: " + SignInHost.answer(game, resultCode, extraKey, extraValue));
    }

    @Test
    public void google() {
        AuthInterface google = plugin("Google");
        google.login(call(102, ""), "");
        answer(Activity.RESULT_OK, AccountManager.KEY_ACCOUNT_NAME, "player@example.com");
        ((AutoLoginInterface) google).autoLogin(call(101, ""), ""); // hands back the channel info the core holds
        google.logout(call(107, ""));
        ((AutoLoginInterface) google).autoLogin(call(101, ""), ""); // after logout the core holds none
    }

    @Test
    public void googlePGS() {
        AccountManager.get(game).addAccountExplicitly(new Account("player@example.com", "com.google"), null, null);
        AuthInterface pgs = plugin("GooglePGS");
        pgs.login(call(101, ""), "");
        pgs.logout(call(107, ""));
    }

    @Test
    public void facebook() {
        AuthInterface facebook = plugin("Facebook");
        facebook.login(call(102, ""), "email , public_profile , user_friends");
        answer(Activity.RESULT_OK, null, null);
        facebook.logout(call(107, ""));
    }

    @Test
    public void line() throws InterruptedException {
        AuthInterface line = plugin("Line");
        line.login(call(102, ""), "profile,openid");
        answer(Activity.RESULT_OK, null, null);
        line.logout(call(107, ""));
        Thread.sleep(500); // LINE's logout answers from its own thread
    }

    @Test
    public void twitter() throws JSONException {
        AuthInterface twitter = plugin("Twitter");
        twitter.login(call(102, "{\"clearTwitterCookie\":true}"), "");
        // the login page, shown by TwitterWebActivity, sends its result to the web view's prompt
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        TwitterWebActivity screen = Robolectric.buildActivity(TwitterWebActivity.class, started.intent).setup().get();
        FrameLayout frame = screen.findViewById(R.id.twitter_web_view_layout);
        WebView page = (WebView) frame.getChildAt(0);
        String token = new JSONObject().put("oauth_token", "t-1").put("oauth_secret", "s-1").toString();
        String auth = new JSONObject().put("ret_code", 0).put("plugin_data", token).toString();
        String message = new JSONObject().put("INTLMethod", "jsSendResult")
                .put("data", new JSONObject().put("channelAuthResult", auth).toString()).toString();
        shadowOf(page).getWebChromeClient().onJsPrompt(page, started.intent.getStringExtra("url"), message, "", null);
        // the screen has finished: the host hands its result back to the game
        game.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        twitter.logout(call(107, ""));
    }

    @Test
    public void apple() {
        AuthInterface apple = plugin("Apple");
        apple.login(call(102, ""), "");
        apple.logout(call(107, ""));
    }

    @Test
    public void achievements() {
        AccountManager.get(game).addAccountExplicitly(new Account("player@example.com", "com.google"), null, null);
        plugin("GooglePGS").login(call(101, ""), "");
        GooglePGSAchievement achievements = INTLModules.getInstance().getChannelInstance(GooglePGSAchievement.class,
                "com.fenvitix.achievement.GooglePGSAchievement");
        achievements.unlockAchievement("CgkI_first_win", "", IT.createSequenceId());
        achievements.incrementAchievement("CgkI_hundred_wins", 5, "", IT.createSequenceId());
        achievements.showAchievementsUI("", IT.createSequenceId());
    }
}
