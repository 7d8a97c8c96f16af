package com.fenvitix.webview.ipc;

/**
 * Where a web view screen writes its log lines.
 */
public interface WebViewLogger {
    void d(String log);

    void i(String log);

    void w(String log);

    void e(String err);
}
