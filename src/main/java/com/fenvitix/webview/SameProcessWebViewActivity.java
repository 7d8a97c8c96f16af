/*
 * Runs the web view in the app's own process. Config lookups go to INTLConfig, and the activity
 * acts as its own logger, sending output to INTLLog. Observer messages are logged and then passed
 * to WebViewMsgUtils on the UI thread.
 */
package com.fenvitix.webview;

import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.webview.ipc.WebViewConfig;
import com.fenvitix.webview.ipc.WebViewLogger;

public class SameProcessWebViewActivity extends WebViewActivity implements WebViewLogger {
  @Override
  protected WebViewConfig webViewConfig() {
    return new SameProcessConfig();
  }

  @Override
  protected void sendMessageToObserver(int what, String parasJsonMsg, String url, String extraJson) {
    getLogger().i("what=" + what + ", parasJsonMsg=" + parasJsonMsg + ", url=" + url + ", extraJson=" + extraJson);
    // Posting to the UI thread means the handler runs on the main thread whichever thread calls
    // this method.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        WebViewMsgUtils.handleMsg(what, parasJsonMsg, url, extraJson);
      }
    });
  }

  @Override
  public void d(String log) {
    INTLLog.d(log);
  }

  @Override
  public void i(String log) {
    INTLLog.i(log);
  }

  @Override
  public void w(String log) {
    INTLLog.w(log);
  }

  @Override
  public void e(String err) {
    INTLLog.e(err);
  }

  @Override
  protected WebViewLogger getLogger() {
    // Returning this sends every getLogger() call through the d/i/w/e overrides above to INTLLog.
    return this;
  }

  public static class SameProcessConfig implements WebViewConfig {
    @Override
    public String getConfig(String key) {
      // Passes an empty string as the default value for keys that are not configured.
      return INTLConfig.getConfig(key, "");
    }
  }
}
