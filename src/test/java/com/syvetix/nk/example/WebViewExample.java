package com.syvetix.nk.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenvitix.api.webview.INTLWebView;
import com.fenvitix.common.WebViewKeepAliveService;
import com.fenvitix.tools.permission.PermissionGrantActivity;
import com.fenvitix.webview.WebViewActivity;
import com.fenvitix.webview.ipc.WebViewIPCActivity;
import com.syvetix.nk.AppHost;
import com.syvetix.nk.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The SDK's in-app web view and permission screen, started as the core starts
 * them; every result the core gets is printed ("onPluginRetCallback observerId : ...").
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewExample {

    @Before
    public void setUp() {
        ShadowLog.stream = System.out;
    }

    /**
     * The core opens a URL, by default in the web view's own process (which logs through the app
     * process's binder) and, with isSameProcessWebView, in the app's; each page posts the close
     * message (21) through window.INTLWebView.
     */
    @Test
    public void openUrl() {
        MainActivity game = AppHost.startGame(null).get();
        AppHost.serveBinding(WebViewKeepAliveService.class);
        INTLWebView.openUrl("http://127.0.0.1:8080/jssdk/notice.html", 1, false, false, false,
                "{\"seqID\":\"example-1\",\"methodID\":301,\"observerID\":111}");
        WebViewActivity web = showAndClose(game);
        // the page's message reaches the app process as WebViewIPCActivity's intent
        Robolectric.buildActivity(WebViewIPCActivity.class, shadowOf(web).getNextStartedActivity()).create();

        INTLWebView.openUrl("http://127.0.0.1:8080/jssdk/page.html", 1, false, false, false,
                "{\"seqID\":\"example-2\",\"methodID\":301,\"observerID\":111,\"isSameProcessWebView\":true}");
        showAndClose(game);
    }

    private static WebViewActivity showAndClose(MainActivity game) {
        Intent started = shadowOf(game).getNextStartedActivity();
        System.out.println("web view screen : " + started.getComponent().getClassName());
        WebViewActivity web = AppHost.<WebViewActivity>startActivity(started).get();
        ViewGroup content = web.findViewById(android.R.id.content);
        ShadowWebView page = shadowOf((WebView) content.getChildAt(0));
        System.out.println("web view shows : " + page.getLastLoadedUrl());
        ((WebViewActivity.JSBridge) page.getJavascriptInterface("INTLWebView")).postMessage(21, "");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("web view finishing : " + web.isFinishing());
        return web;
    }

    /**
     * The permission screen, started as the launcher starts it, for the permissions in
     * intl_permission_granted_list; the user agrees and the screen starts the game activity.
     */
    @Test
    public void permissionScreen() {
        // the system would show its rationale (the screen remembers an earlier refusal in this JVM)
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        ActivityController<PermissionGrantActivity> screen = AppHost.launch(AppHost.launcherIntent());
        AppHost.passPermissionScreen(screen);
    }
}
