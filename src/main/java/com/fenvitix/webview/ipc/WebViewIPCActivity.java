/*
 * A screenless pass-through activity. On creation it may load the native INTLCore library, then
 * reads the WebView message fields from its launching intent and hands them to
 * WebViewMsgUtils.handleMsg. It finishes in the same onCreate call, so it never stays on screen.
 */
package com.fenvitix.webview.ipc;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitix.foundation.INTLLog;
import com.fenvitix.foundation.NDKHelper;
import com.fenvitix.webview.WebViewActivity;
import com.fenvitix.webview.WebViewMsgUtils;

public class WebViewIPCActivity extends AppCompatActivity {
    private static String SO_NAME = "INTLCore";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The library is loaded before the message is dispatched below.
        loadSO();

        INTLLog.i("onCreate invoked");
        Intent intent = getIntent();
        if (intent != null) {
            // A missing type extra arrives as 0; the three string extras arrive as null when
            // absent.
            int msgType = intent.getIntExtra("ipc_webview_msg_type", 0);
            String jsonMsg = intent.getStringExtra("ipc_webview_msg");
            String jsUrl = intent.getStringExtra("jsUrl");
            String extra = intent.getStringExtra(WebViewActivity.KEY_EXTRA_JSON);
            WebViewMsgUtils.handleMsg(msgType, jsonMsg, jsUrl, extra);
        } else {
            INTLLog.i("Intent to WebViewIpcActivity is null");
        }
        // finish runs whether or not an intent was present.
        finish();
    }

    private void loadSO() {
        // Loading is attempted only when NDKHelper.loadSO() returns true.
        if (NDKHelper.loadSO()) {
            try {
                System.loadLibrary(SO_NAME);
                INTLLog.i(SO_NAME+".so library is loaded");
            } catch (Exception | UnsatisfiedLinkError ex) {
                INTLLog.e(SO_NAME+".so loading failed.");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        INTLLog.i("onActivityResult invoked");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        INTLLog.i("onDestroy invoked");
    }
}
