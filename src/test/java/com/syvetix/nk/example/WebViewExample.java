package com.syvetix.nk.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenvitix.api.webview.INTLWebView;
import com.fenvitix.tools.permission.PermissionGrantActivity;
import com.fenvitix.tools.permission.PermissionGrantActivityTest;
import com.fenvitix.webview.SameProcessWebViewActivity;
import com.fenvitix.webview.WebViewActivity;
import com.syvetix.nk.AppHost;
import com.syvetix.nk.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The SDK's in-app web view (job 15) and permission screen (job 16), started as the core starts
 * them; every result the core gets is printed ("onPluginRetCallback observerId : ...").
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewExample {

    @Before
    public void setUp() {
        ShadowLog.stream = System.out;
    }

    /** The core opens a URL; the page posts the close message (21) through window.INTLWebView. */
    @Test
    public void openUrl() {
        MainActivity game = AppHost.startGame(null).get();
        INTLWebView.openUrl("http://127.0.0.1:8080/jssdk/page.html", 1, false, false, false,
                "{\"seqID\":\"example-1\",\"methodID\":301,\"observerID\":111}");
        Intent started = shadowOf(game).getNextStartedActivity();
        SameProcessWebViewActivity web = Robolectric.buildActivity(SameProcessWebViewActivity.class, started).setup().get();
        ViewGroup content = web.findViewById(android.R.id.content);
        ShadowWebView page = shadowOf((WebView) content.getChildAt(0));
        System.out.println("web view shows : " + page.getLastLoadedUrl());

        ((WebViewActivity.JSBridge) page.getJavascriptInterface("INTLWebView")).postMessage(21, "");
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("web view finishing : " + web.isFinishing()
                + ", keep-alive service stopped : " + shadowOf(app).getNextStoppedService().getComponent());
    }

    /** The permission screen for the permissions in intl_permission_granted_list; the user agrees. */
    @Test
    public void permissionScreen() throws Exception {
        PermissionGrantActivityTest.fillPermissionTable();
        AppHost.loadCore();
        // the system would show its rationale (the screen remembers an earlier refusal in this JVM)
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        ActivityController<PermissionGrantActivity> screen = Robolectric.buildActivity(PermissionGrantActivity.class).setup();
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog : " + shadowOf(warning).getMessage());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the system's part: the request's dialog, answered "allow"
        String[] asked = shadowOf(screen.get()).getLastRequestedPermission().requestedPermissions;
        System.out.println("requested : " + String.join(",", asked));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        screen.get().onRequestPermissionsResult(100001, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        screen.windowFocusChanged(true);
        System.out.println("next screen : " + shadowOf(screen.get()).getNextStartedActivity().getComponent());
    }
}
