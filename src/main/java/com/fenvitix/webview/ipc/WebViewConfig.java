package com.fenvitix.webview.ipc;

/**
 * Where a web view screen reads the SDK's settings from.
 */
public interface WebViewConfig {
    String getConfig(String key);
}
