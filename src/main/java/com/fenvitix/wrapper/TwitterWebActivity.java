/*
 * A full-screen web login page. It loads the "url" extra into a WebView that it creates in code,
 * and it turns the page's JavaScript prompt into a JSON login result for
 * TwitterWrapper.handleWebLoginResult. Every way out sets an activity result before finishing:
 * success, a failed app switch, the close button and the back key. TwitterWrapper.onActivityResult
 * reads that result. Layout and view ids are looked up by name at runtime. The prompt handler, the
 * error client and the delayed handler share the activity's views and its mSwitchAppHandle.
 */
package com.fenvitix.wrapper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitix.foundation.INTLLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterWebActivity extends AppCompatActivity {

    private String ID_LAYOUT_NAME = "activity_twitter_web";

    private String ID_WEBVIEW_NAME = "twitter_web_view";

    private String ID_WEBVIEW_LAYOUT_NAME = "twitter_web_view_layout";

    private String ID_CLOSE_NAME = "twitter_btn_close";

    private String ID_BACK_NAME = "twitter_btn_back";

    private String ID_TITLE_NAME = "twitter_tv_title";

    private String ID_PROGRESS_NAME = "twitter_bar_progress";

    /**
     * The message id posted to mSwitchAppHandle when an app-switch URL fails to load.
     */
    private static final int SWITCH_APP_ERROR_WHAT = 1;

    /**
     * The delay in milliseconds before a failed app switch closes the page.
     */
    private static final long SWITCH_APP_ERROR_KEEP_TIME = 900L;

    private WebView mWebView;

    private FrameLayout mWebViewLayout;

    private TextView mTvTitle;

    private View mBtnBack;

    private View mBtnClose;

    private ProgressBar mProgressBar;

    /**
     * Runs on the main looper. When the delayed message arrives, the page finishes with RESULT_OK
     * (-1) and msg "switch app fail", and TwitterWrapper.onActivityResult reports that as
     * onFailure(-1, "switch app fail").
     */
    private Handler mSwitchAppHandle = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Intent data = new Intent();
            data.putExtra("msg", "switch app fail");
            setResult(RESULT_OK, data);
            finish();
        }
    };

    /**
     * Builds the page. It resolves the layout, creates the WebView, wires the buttons and clients,
     * and then loads the URL last, so that every client is attached before the first request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getId(this, "layout", ID_LAYOUT_NAME));

        // A missing extra leaves url as the empty string, and that empty string is what gets
        // loaded.
        String url = "";
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getStringExtra("url") != null) {
                url = getIntent().getStringExtra("url");
            }
        }

        mWebViewLayout = findViewById(getId(this, "id", ID_WEBVIEW_LAYOUT_NAME));
        try {
            // The WebView is built in code rather than inflated, so a construction exception can
            // be caught here. On any exception the page returns result code 1501 with the
            // exception message and stops before touching other views.
            mWebView = new WebView(this);
        } catch (Exception e) {
            e.printStackTrace();
            Intent data = new Intent();
            String err = e.getMessage();
            data.putExtra("msg", err);
            setResult(1501, data);
            INTLLog.e(err);
            finish();
            return;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mWebViewLayout.addView(mWebView, layoutParams);

        setWebSetting(mWebView.getSettings());

        mTvTitle = findViewById(getId(this, "id", ID_TITLE_NAME));
        mBtnBack = findViewById(getId(this, "id", ID_BACK_NAME));
        // Back starts disabled; onPageFinished enables it once the WebView has history.
        mBtnBack.setEnabled(false);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }
        });

        mWebView.setWebViewClient(new TwitterWebClient());
        mProgressBar = findViewById(getId(this, "id", ID_PROGRESS_NAME));
        // This client is replaced at 190 by a subclass of the same class, so progress updates
        // still come from TwitterWebChrome.
        mWebView.setWebChromeClient(new TwitterWebChrome());

        mBtnClose = findViewById(getId(this, "id", ID_CLOSE_NAME));
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("msg", "user click close");
                // This reaches TwitterWrapper.onActivityResult as onFailure(0, "user click
                // close").
                setResult(RESULT_CANCELED, data);
                finish();
            }
        });
        mWebView.setWebChromeClient(new TwitterWebChrome() {

            // Treats a prompt() message as the login result. The message must be JSON with
            // INTLMethod. For "jsSendResult", data holds a JSON string whose channelAuthResult is
            // another JSON string. A ret_code of 0 gives
            // {"code":0,"msg":{"oauth_token":…,"oauth_token_secret":…}}, with the secret read from
            // plugin_data's "oauth_secret" key. Any other ret_code gives code -2 with ret_msg. Any
            // other method gives an empty string, which handleWebLoginResult only logs. Either way
            // the prompt is consumed and the page finishes. A JSONException falls through to
            // default prompt handling.
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                try {
                    JSONObject messageObj = new JSONObject(message);
                    String method = messageObj.getString("INTLMethod");
                    String result_data ;
                    if (method.equals("jsSendResult")){
                         String data = messageObj.getString("data");
                         String ret = new JSONObject(data).getString("channelAuthResult");
                         JSONObject retObj = new JSONObject(ret);
                         int retCode = retObj.getInt("ret_code");
                         String pluginData = retObj.getString("plugin_data");
                         if (retCode==0){
                             JSONObject msgObj = new JSONObject(pluginData);
                             String oauth_token = msgObj.getString("oauth_token");
                             String oauth_token_secret = msgObj.getString("oauth_secret");
                             JSONObject tokenMsg = new JSONObject();
                             tokenMsg.put("oauth_token",oauth_token);
                             tokenMsg.put("oauth_token_secret",oauth_token_secret);

                             JSONObject retObj2 = new JSONObject();
                             retObj2.put("code",0);
                             retObj2.put("msg",tokenMsg);

                             result_data = retObj2.toString();
                         }else {
                             String msg = retObj.getString("ret_msg");
                             JSONObject errorMsgObj = new JSONObject();
                             errorMsgObj.put("msg",msg);

                             JSONObject retObj2 = new JSONObject();
                             retObj2.put("code",TwitterWrapper.WEBVIEW_LOGIN_ERROR_CODE);
                             retObj2.put("msg",errorMsgObj);
                             result_data = retObj2.toString();
                         }
                    }else {
                        result_data = "";
                    }
                    Intent intent = new Intent();
                    // The result intent carries no "msg", so TwitterWrapper.onActivityResult
                    // reports nothing, and the callback fires only from handleWebLoginResult.
                    setResult(RESULT_OK, intent);
                    TwitterWrapper.handleWebLoginResult(result_data);
                    TwitterWebActivity.this.finish();
                    return true;
                } catch (JSONException e) {
                    Log.e("TwitterWebActivity", "message error " + e.getMessage());
                }
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
        mWebView.loadUrl(url);
    }

    /**
     * JavaScript must be enabled, or the page could never call prompt() to deliver the login
     * result.
     */
    private void setWebSetting(WebSettings settings) {
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDatabaseEnabled(true);
        settings.setSavePassword(true);
        settings.setBuiltInZoomControls(false);
        settings.setTextZoom(100); // Keep App font as 100%
    }

    /**
     * Resolves a resource by name and type in the app's own package; getIdentifier returns 0 when
     * no such resource exists.
     */
    public int getId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    /**
     * Removing pending messages stops a queued app-switch failure from finishing or setting a
     * result after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSwitchAppHandle != null) {
            mSwitchAppHandle.removeCallbacksAndMessages(null);
            mSwitchAppHandle = null;
        }

        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    /**
     * login webview is not finished, user presses back to close it
     */
    @Override
    public void onBackPressed() {
        // This reaches TwitterWrapper.onActivityResult as onFailure(0, "user click back").
        Intent data = new Intent();
        data.putExtra("msg", "user click back");
        setResult(RESULT_CANCELED, data);
        super.onBackPressed();
    }

    private class TwitterJavascript {
        /**
         * webView login success , end login page and return loginResult
         */
        @JavascriptInterface
        public void onResult(String msg) {
            Intent data = new Intent();
            setResult(RESULT_OK, data);
            TwitterWrapper.handleWebLoginResult(msg);
            finish();
        }
    }

    /**
     * The bar is visible while progress is below 100, hidden at 100, and its value always tracks
     * the latest progress.
     */
    private class TwitterWebChrome extends WebChromeClient {
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if(newProgress < 100) {
                mProgressBar.setVisibility(View.VISIBLE);
            }else {
                mProgressBar.setVisibility(View.GONE);
            }
            mProgressBar.setProgress(newProgress);
        }
    }

    private class TwitterWebClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // check is switch app
            String url = request.getUrl().toString();
            if (url.contains("twitter://open")) {
                mSwitchAppHandle.sendEmptyMessageDelayed(SWITCH_APP_ERROR_WHAT, SWITCH_APP_ERROR_KEEP_TIME);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * The title is shown only when it has 1 to 29 characters; otherwise the previous title
         * stays. For example, a 40-character title is ignored.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            String title = view.getTitle();
            if (title != null && title.length() > 0 && title.length() < 30) {
                mTvTitle.setText(title);
            }

            // This keeps the back button in step with the WebView history after each page load.
            if (view.canGoBack()) {
                mBtnBack.setEnabled(true);
            } else {
                mBtnBack.setEnabled(false);
            }
        }
    }
}
