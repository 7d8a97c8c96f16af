/*
 * Subclasses supply the settings, the logger and where page messages go. onCreate reads the
 * intent's URL, extra JSON, orientation and full-screen flag. It then builds a JavaScript-enabled
 * WebView whose client tracks the last finished URL and reports main-frame errors, and exposes
 * JSBridge to the page. The close path tells the observer with MSG_CLOSE before the screen
 * finishes.
 */
package com.fenvitix.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvitix.webview.ipc.WebViewConfig;
import com.fenvitix.webview.ipc.WebViewLogger;

/**
 * The in-app web view screen: loads the URL of its intent, passes every message the page posts
 * through the JavaScript interface to sendMessageToObserver with the caller's options as
 * extraJson, and closes on the close message (or on back with no page to go back to).
 */
public abstract class WebViewActivity extends Activity {
    /**
     * These are intent extra keys, so the starting side must use the same strings.
     */
    public static final String KEY_URL = "webview_key_url";
    public static final String KEY_EXTRA_JSON = "webview_key_extra_json";
    public static final String KEY_SCREEN_TYPE = "webview_key_screen_type";
    public static final String KEY_FULL_SCREEN = "webview_key_full_screen";
    /** The page calls window.INTLWebView.postMessage(msgType, msg). */
    public static final String JS_INTERFACE_NAME = "INTLWebView";

    /**
     * These are message types shared with the page: postMessage with 21 closes the screen, and
     * onReceivedError sends 24.
     */
    public static final int MSG_CLOSE = 21;
    public static final int MSG_ERROR = 24;

    protected WebView mWebView;
    private String mExtraJson;
    /**
     * Volatile because the web view client writes it on the UI thread while JSBridge reads it on a
     * web view thread.
     */
    private volatile String mCurrentUrl;

    protected abstract WebViewConfig webViewConfig();

    protected abstract void sendMessageToObserver(int what, String parasJsonMsg, String url, String extraJson);

    protected abstract WebViewLogger getLogger();

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts as the requested URL and becomes the last finished page's URL, so each message
        // reports the page currently shown.
        mCurrentUrl = getIntent().getStringExtra(KEY_URL);
        mExtraJson = getIntent().getStringExtra(KEY_EXTRA_JSON);
        // screen type 1 is portrait, 2 landscape, anything else follows the sensor
        int screenType = getIntent().getIntExtra(KEY_SCREEN_TYPE, 0);
        setRequestedOrientation(screenType == 1 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : screenType == 2 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        if (getIntent().getBooleanExtra(KEY_FULL_SCREEN, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        mWebView = new WebView(this);
        WebSettings settings = mWebView.getSettings();
        // JavaScript must be on for the page to reach JSBridge at all.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mCurrentUrl = url;
                getLogger().d("page finished : " + url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failures of subresources are ignored. Only a failed main page is reported, with
                // its description as the message.
                if (request.isForMainFrame()) {
                    getLogger().e("page error : " + error.getErrorCode() + ", " + error.getDescription());
                    sendMessageToObserver(MSG_ERROR, String.valueOf(error.getDescription()), mCurrentUrl, mExtraJson);
                }
            }
        });
        // Registered before loadUrl so the object already exists when the first page's scripts
        // run.
        mWebView.addJavascriptInterface(new JSBridge(), JS_INTERFACE_NAME);
        setContentView(mWebView);

        getLogger().i("load url : " + mCurrentUrl + ", extraJson : " + mExtraJson);
        mWebView.loadUrl(mCurrentUrl);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first. With no history left, it closes with an empty
        // message, the same path as the page's close.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            closeWithMessage("");
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Nulling the view after destroy makes onBackPressed's null check skip it from then
            // on.
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    private void closeWithMessage(String msg) {
        sendMessageToObserver(MSG_CLOSE, msg, mCurrentUrl, mExtraJson);
        // This can be reached from JSBridge's thread, but finish must run on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * What the page sees as window.INTLWebView; it may be called on a thread of the web view.
     */
    public class JSBridge {
        @JavascriptInterface
        public void postMessage(int msgType, String msg) {
            // Close is handled here so that the screen also finishes. Every other type is passed
            // on unchanged, together with the current URL and the extra JSON.
            if (msgType == MSG_CLOSE) {
                closeWithMessage(msg);
            } else {
                sendMessageToObserver(msgType, msg, mCurrentUrl, mExtraJson);
            }
        }
    }
}
