/*
 * Runs a web-based login and keeps the resulting session in static state. login stores the single
 * shared callback and starts TwitterWebActivity for request code 1. The outcome then arrives
 * either through handleWebLoginResult, which parses the JSON result into the session and calls
 * onSuccess or onFailure, or through onActivityResult when the page exits with a "msg" extra.
 * isChannelLogin and getSession read the static session; logout clears it along with the login
 * cookies. Because the callback is one static field, a second login replaces the first one's
 * callback.
 */
package com.fenvitix.wrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.CookieManager;

import com.fenvitix.foundation.INTLLog;

import java.util.HashSet;

import org.json.JSONObject;

/**
 * TWITTER 登录
 */
public class TwitterWrapper {

    private static final String LOG_TAG = "TwitterWrapper";
    private static final String TWITTER_COOKIE_NAME = "auth_token=";

    private static final String TWITTER_API_URL = "https://api.twitter.com";
    private static final String TWITTER_COOKIE_URL = "https://.twitter.com";

    /**
     * Used by TwitterWebActivity as the result code when the page reports a non-zero ret_code.
     */
    public static final int WEBVIEW_LOGIN_ERROR_CODE = -2;


    // 渠道登录回调，用于输出渠道登录回调结果给上层接入方
    private static TwitterWrapperCallback mWebCallback;


    /**
     * Holds the session in static fields shared process-wide. Values start empty, and an empty
     * string counts as unset.
     */
    private static class TwitterWebSession {
        private static String webOAuthToken = "";
        private static String webOAuthTokenSecret = "";
        private static String webUserId = "";
        private static String webUserName = "";

        /**
         * Valid only when token, secret and user id are all non-empty; the user name is not
         * required.
         */
        static boolean isValid() {
            return !webOAuthToken.isEmpty() && !webOAuthTokenSecret.isEmpty() && !webUserId.isEmpty();
        }

        static void setSession(String token, String tokenSecret, String userId, String userName) {
            webOAuthToken = token;
            webOAuthTokenSecret = tokenSecret;
            webUserName = userName;
            webUserId = userId;
        }

        static void clearSession() {
            webUserId = "";
            webUserName = "";
            webOAuthTokenSecret = "";
            webOAuthToken = "";
        }

        static TwitterWrapperSession getSession() {
            return new TwitterWrapperSession(webOAuthToken, webOAuthTokenSecret, webUserId, webUserName);
        }
    }

    /**
     * Twitter login
     *
     * @param activity  current Activity
     * @param loginUrl    web login page url
     * @param callback    login result callback
     */
    public static void login(Activity activity, String loginUrl, TwitterWrapperCallback callback) {
        if (activity == null || callback == null) {
            INTLLog.i("activity or callback is null");
            return;
        }

        if(loginUrl.isEmpty())
        {
            INTLLog.i("web login url is null");
            return;
        }

        // This must be set before the page can report back, because handleWebLoginResult and
        // onActivityResult both call it.
        mWebCallback = callback;

        Intent intent = new Intent(activity, TwitterWebActivity.class);
        intent.putExtra("url", loginUrl);
        activity.startActivityForResult(intent, getRequestCode());
    }

    /**
     * cancel twitter login
     */
    public static void cancelAuthorize() {
        INTLLog.i("twitter webview login mode user cancel login");
    }

    /**
     * Logout TWITTER, Also release TWITTER token related storage
     */
    public static void logout(Context context) {
        logoutWebView(context, true);
    }

    /**
     * Writing "auth_token=" with no value overwrites the auth_token cookie on the shared domain
     * with an empty one. flush persists the change before any later cookie reads.
     */
    public static void logoutWebView(Context context, boolean clearCookies) {
        if (context == null) {
            return;
        }

        TwitterWebSession.clearSession();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(TWITTER_COOKIE_URL, TWITTER_COOKIE_NAME);
        cookieManager.flush();

        if (clearCookies) {
            deleteCookiesForDomain(context, TWITTER_API_URL);
        }
    }

    /**
     * Expires every cookie visible for the URL. It splits the cookie string on ";" and takes each
     * name before "=", then rewrites that name with an empty value and a past expiry under every
     * domain form that getDomainSet returns.
     */
    private static void deleteCookiesForDomain(Context context, String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager == null) {
            return;
        }

        String cookies = cookieManager.getCookie(url);
        Log.d(LOG_TAG, "cookieGlob：" + (cookies != null ? "present" : "null"));
        if (cookies != null) {
            String[] cooks = cookies.split(";");
            for (String cook : cooks) {
                String[] cookArray = cook.split("=");
                for (String domain : getDomainSet(url)) {
                    cookieManager.setCookie(domain, cookArray[0] + "=; Expires=Sat, 1 Jan 2000 00:00:01 UTC;");
                }
            }
            cookieManager.flush();

            cookies = cookieManager.getCookie(url);
            Log.d(LOG_TAG, "delete domain cookie：" + (cookies != null ? "present" : "null"));
        }
    }

    private static HashSet<String> getDomainSet(String url) {
        HashSet<String> set = new HashSet<>();
        String domain = Uri.parse(url).getHost();
        set.add(domain);
        set.add("." + domain);

        if (domain.indexOf(".") != domain.lastIndexOf(".")) {
            set.add(domain.substring(domain.indexOf('.')));
        }
        return set;
    }

    /**
     * If TWITTER channel authrized or not
     *
     * @return true if twitter is logined, otherwise false
     */
    public static boolean isChannelLogin() {
        return TwitterWebSession.isValid();
    }

    /**
     * get channel session
     *
     * @return twitter channel session if is valid, or null
     */
    public static TwitterWrapperSession getSession() {
        if (TwitterWebSession.isValid()) {
            return TwitterWebSession.getSession();
        }
        return null;
    }

    /**
     * requestCode is not examined here; the only filter is the presence of a "msg" extra. A
     * successful prompt result carries no "msg" and is skipped, while close, back and app-switch
     * exits report onFailure with the activity result code.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && data.getStringExtra("msg") != null) {
            mWebCallback.onFailure(resultCode, data.getStringExtra("msg"));
        }
    }

    /**
     * get twitter login callback request code
     *
     * @return twitter login request code used for activity onActivityResult
     */
    public static int getRequestCode() {
        return 1;
    }

    /**
     * Parses {"code":…,"msg":…}. Code 0 stores the token, secret, screen_name and user_id from
     * msg, each defaulting to "" when absent, and then passes the stored session to onSuccess. Any
     * other code passes that code and msg's text to onFailure. Parse errors report -3. Nothing is
     * called when no callback is set or the result is null or empty.
     */
    public static void handleWebLoginResult(String loginResult) {
        if (mWebCallback != null && loginResult != null && !loginResult.isEmpty()) {
            try {
                JSONObject resultObj = new JSONObject(loginResult);
                int code = resultObj.getInt("code");
                if (code == 0) {
                    JSONObject msg = resultObj.getJSONObject("msg");
                    String OAuthToken = msg.has("oauth_token") ? msg.getString("oauth_token") : "";
                    String OAuthTokenSecret = msg.has("oauth_token_secret") ? msg.getString("oauth_token_secret") : "";
                    String screenName = msg.has("screen_name") ? msg.getString("screen_name") : "";
                    String userId = msg.has("user_id") ? msg.getString("user_id") : "";
                    TwitterWebSession.setSession(OAuthToken, OAuthTokenSecret, userId, screenName);
                    mWebCallback.onSuccess(TwitterWebSession.getSession());
                } else {
                    int errorCode = resultObj.optInt("code");
                    String msgStr = resultObj.opt("msg") != null ? resultObj.opt("msg").toString() : "";
                    mWebCallback.onFailure(errorCode, msgStr);
                }

            } catch (Exception e) {
                String errStr = "TwitterWeb page data parse with exception : " + e.getMessage();
                Log.e(LOG_TAG, errStr);
                mWebCallback.onFailure(-3, errStr);
            }
        } else {
            Log.e(LOG_TAG, "web login result or callback is null");
        }
    }
}
