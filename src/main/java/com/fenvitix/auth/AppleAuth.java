/*
 * Runs Apple sign-in through a web page opened in an in-app web view. login reads a web app id
 * from config, builds the login URL with getWebLoginUrl and opens it, passing options that carry
 * the request's sequence and method ids. If the app id is empty, login reports error code 13
 * through the plugin callback and opens no page. getWebLoginUrl uses a configured URL or a common
 * JS SDK page and appends gameid and an extra_params value escaped by encodeParams. Logout only
 * reports success, and automatic token refresh is reported as enabled for every sequence id.
 */
package com.fenvitix.auth;

import android.text.TextUtils;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.api.webview.INTLWebView;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.auth.TokenRefreshInterface;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import org.json.JSONObject;

public class AppleAuth implements AuthInterface, TokenRefreshInterface {

    public static final String COMMON_WEB_URL_ACTION_PATH = "jssdk/webview-thirdlogin.html";
    public static final int APPLE_CHANNEL_ID = 15;
    public static final String APPLE_CHANNEL_NAME = "Apple";

    public static final String LABEL_APPLE_CONFIG_WEB_URL = "APPLE_CONFIG_WEB_URL";

    public static final String APPLE_WEB_APP_ID_CONFIG_KEY = "APPLE_WEB_APP_ID";

    /**
     * Logs the start and reports the plugin's name, version, channel name and third-party version
     * to IT.reportPlugin under the given sequence id.
     */
    public AppleAuth(String seq_id)
    {
        INTLLog.i("[ " + seq_id +"] AppleAuth Login initialize start");

        final String PLUGIN_NAME = "INTLApple";
        final String PLUGIN_VERSION = "1.23.00.601";
        final String PLUGIN_THIRD_VERSION = "1.0";

        IT.reportPlugin(PLUGIN_NAME, PLUGIN_VERSION, APPLE_CHANNEL_NAME ,PLUGIN_THIRD_VERSION, seq_id);

    }

    @Override
    public void login(INTLBaseParams params, String permissions) {

        INTLLog.i("Apple Login: " + params.seq_id_);

        String webAppId = INTLConfig.getConfig(APPLE_WEB_APP_ID_CONFIG_KEY, "");

        // A missing or empty APPLE_WEB_APP_ID sends callback 101 with result code 13, and no web
        // view is opened.
        if (TextUtils.isEmpty(webAppId)) {
            IT.onPluginRetCallback(101,
                    new INTLAuthResult(params.method_id_, 13),
                    params.seq_id_);
        } else {
            String webUrl = getWebLoginUrl(webAppId);

            // The options go to the web view as one JSON string; seqID and methodID carry this
            // request's ids along with the page.
            JSONObject opt = new JSONObject();
            try {
                opt.put("visibleShareMore", false);
                opt.put("isSameProcessWebView", true);
                opt.put("seqID", params.seq_id_);
                opt.put("methodID", params.method_id_);
                opt.put("observerID", 111);
            } catch (Exception e) {
                e.printStackTrace();
                IT.onPluginRetCallback(
                        101, new INTLAuthResult(params.method_id_, -1), params.seq_id_);
            }
            // 跳转
            INTLWebView.openUrl(
                    webUrl, 1, false, false, false, opt.toString());
        }
    }

    @Override
    public void logout(INTLBaseParams baseParams) {
        INTLLog.i("Apple Logout: " + baseParams.seq_id_);
        // Apple logout does no channel work here; it always reports callback 105 with an
        // INTLResult of 107 and 0.
        IT.onPluginRetCallback(105,
                new INTLResult(107, 0), baseParams.seq_id_);
    }

    @Override
    public int getAuthOverTime() {
        // Passes 45 to INTLAuth.getPluginWebAuthOverTime, and that call decides the timeout
        // returned.
        return INTLAuth.getPluginWebAuthOverTime(45);
    }

    @Override
    public boolean isAutoRefreshTokenEnabled(String seqId) {
        INTLLog.i("[ "+ seqId + " ] isAutoRefreshTokenEnabled");
        return true;
    }


    /**
     * 获取Apple网页登陆的URL
     *
     * @return 登陆URL
     */
    private String getWebLoginUrl(String appId) {
        String finalWebUrl;
        String webUrl = INTLConfig.getConfig(LABEL_APPLE_CONFIG_WEB_URL, "");
        // An empty APPLE_CONFIG_WEB_URL falls back to the common JS SDK domain joined with the
        // webview-thirdlogin.html path.
        if (TextUtils.isEmpty(webUrl)) {
            finalWebUrl = INTLConfig.getJSSDKCommonWebDomainUrl(COMMON_WEB_URL_ACTION_PATH) ;
        }else {
            finalWebUrl = webUrl;
        }
        String host = INTLConfig.getConfig("INTL_URL", "");

        // With appId "abc" and INTL_URL "h", this gives
        // "channelid=15&channel=Apple&app_id=abc&intl_host=h".
        String extraParams = "channelid=" + APPLE_CHANNEL_ID + "&channel="
                + APPLE_CHANNEL_NAME + "&app_id=" + appId
                + "&intl_host=" + host;

        // The whole extra string is escaped, so its own '=' and '&' become "%3d" and "%26" and
        // stay inside the single extra_params value instead of splitting the outer query; GAME_ID
        // is read with 0 as its fallback.
        String base_params = "gameid=" + INTLConfig.getConfig("GAME_ID", 0)
                + "&extra_params=" + encodeParams(extraParams);

        // The query is appended after a '?', whatever the chosen base URL already contains.
        finalWebUrl += "?" + base_params;
        INTLLog.i("Discord login by web url:" + finalWebUrl);
        return finalWebUrl;
    }

    /**
     * Keeps letters, digits and "-_.~" and replaces every other char with '%' plus the lowercase
     * hex of its char code, so "a b" becomes "a%20b". Letters are judged by
     * Character.isLetterOrDigit, so non-ASCII letters also stay as they are.
     */
    private String encodeParams(String params) {
        StringBuilder resultBuilder = new StringBuilder(params);
        // The builder grows with each escape, so iterate over its current length
        for (int i = 0; i < resultBuilder.length(); i++) {
            char charAt = resultBuilder.charAt(i);
            boolean isReserved = charAt == '-'
                    || charAt == '_'
                    || charAt == '.'
                    || charAt == '~';

            if (!Character.isLetterOrDigit(charAt) && !isReserved) {
                // Make sure a single character is escaped as a
                // multi-character
                // escape
                String str = "%" + Integer.toHexString(charAt);
                // After the replacement, i moves on past the '%'; the inserted hex digits are
                // letters or digits and are left alone, so nothing is escaped twice.
                resultBuilder.replace(i, i + 1, str);
            }
        }
        return resultBuilder.toString();
    }
}
