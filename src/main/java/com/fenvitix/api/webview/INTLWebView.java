package com.fenvitix.api.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.common.WebViewUtil;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.fenvitix.webview.SameProcessWebViewActivity;
import com.fenvitix.webview.WebViewActivity;
import com.fenvitix.webview.ipc.IPCWebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-app web view facade.
 */
public class INTLWebView {

    /**
     * Opens url in the web view screen; optionsJson carries the caller's options (sequence,
     * method and observer ids, isSameProcessWebView, ...).
     */
    public static void openUrl(String url, int screenType, boolean isFullScreen, boolean isUseURLEncode,
                               boolean isBrowser, String optionsJson) {
        INTLLog.i("openUrl : " + url + ", options : " + optionsJson);
        Activity activity = INTLSDK.getActivity();
        if (activity == null || url == null) {
            INTLLog.e("openUrl : no activity or url");
            return;
        }
        if (isUseURLEncode) {
            // only what a URL can't carry is escaped; its own delimiters stay
            url = Uri.encode(url, ":/?#[]@!$&'()*+,;=%-._~");
        }
        if (isBrowser) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                INTLLog.e("openUrl failed, " + e.getMessage());
            }
            return;
        }
        // the web view runs in its own process unless the options ask for the app's
        boolean sameProcess = IT.getJsonBoolean(optionsJson, "isSameProcessWebView");
        Intent intent = new Intent(activity, sameProcess ? SameProcessWebViewActivity.class : IPCWebViewActivity.class);
        intent.putExtra(WebViewActivity.KEY_URL, url);
        intent.putExtra(WebViewActivity.KEY_EXTRA_JSON, toExtraJson(optionsJson));
        intent.putExtra(WebViewActivity.KEY_SCREEN_TYPE, screenType);
        intent.putExtra(WebViewActivity.KEY_FULL_SCREEN, isFullScreen);
        WebViewUtil.startKeepAliveService(activity);
        activity.startActivity(intent);
    }

    /**
     * The options with the ids under the names the web view's messages are answered with
     * (INTL_KEY_SEQ_ID, INTL_KEY_METHOD_ID, INTL_KEY_OBSERVER_ID).
     */
    private static String toExtraJson(String optionsJson) {
        JSONObject extra;
        try {
            extra = new JSONObject(optionsJson == null || optionsJson.isEmpty() ? "{}" : optionsJson);
            putIfPresent(extra, "seqID", "INTL_KEY_SEQ_ID");
            putIfPresent(extra, "methodID", "INTL_KEY_METHOD_ID");
            putIfPresent(extra, "observerID", "INTL_KEY_OBSERVER_ID");
        } catch (JSONException e) {
            INTLLog.e("openUrl : options are not json : " + e.getMessage());
            extra = new JSONObject();
        }
        return extra.toString();
    }

    private static void putIfPresent(JSONObject json, String from, String to) throws JSONException {
        if (json.has(from)) {
            json.put(to, json.get(from));
        }
    }
}
