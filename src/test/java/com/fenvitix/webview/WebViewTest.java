/*
 * Exercises the web view flow. INTLWebView.openUrl starts the keep-alive service and a web view
 * activity, either IPCWebViewActivity or, when the options set isSameProcessWebView,
 * SameProcessWebViewActivity. The page's close message then reaches the core as an
 * onPluginRetCallback result. The keep-alive service's binder and WebViewMsgUtils.handleMsg are
 * also called directly. Every result is read back from the INTLSDK log, where each callback line
 * carries the observer id and the result's JSON.
 */
package com.fenvitix.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fenvitix.api.webview.INTLWebView;
import com.fenvitix.common.WebViewKeepAliveService;
import com.fenvitix.webview.ipc.IPCWebViewActivity;
import com.fenvitix.webview.ipc.WebViewIPCActivity;
import com.syvetix.nk.AppHost;
import com.syvetix.nk.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    /**
     * Extra JSON from which handleMsg takes the sequence id and the observer id 301 that error and
     * failed-share results go to.
     */
    private static final String EXTRA = "{\"INTL_KEY_SEQ_ID\":\"s9\",\"INTL_KEY_OBSERVER_ID\":301}";
    private MainActivity game;

    @Before
    public void setUp() {
        // The running game activity is what openUrl starts the web view screen from, and its
        // shadow is where the started intent is found.
        game = AppHost.startGame(null).get();
    }

    /** The last result the core got: "observerId : N, result : {json}". */
    private static String lastResult() {
        // Scans from newest to oldest, so each call sees the latest callback. It returns the text
        // from "observerId" on, or an empty string when nothing was logged, which none of the
        // patterns used here match.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("INTLSDK");
        for (int i = logs.size() - 1; i >= 0; i--) {
            String msg = logs.get(i).msg;
            if (msg.contains("onPluginRetCallback")) {
                return msg.substring(msg.indexOf("observerId"));
            }
        }
        return "";
    }

    private static void expect(String regex) {
        // matches needs the whole string to fit, hence the leading and trailing .* in the
        // patterns; the actual text is the failure message.
        assertTrue(lastResult(), lastResult().matches(regex));
    }

    /** Opens url with the options and builds the web view screen openUrl started, of the given class. */
    private <T extends WebViewActivity> T open(String url, String options, Class<T> screen) {
        Application app = RuntimeEnvironment.getApplication();
        // Earlier service and activity starts are drained first, so the next ones read belong to
        // this openUrl call; the while loop has an empty body.
        shadowOf(app).clearStartedServices();
        while (shadowOf(game).getNextStartedActivity() != null) ;
        INTLWebView.openUrl(url, 1, false, false, false, options);
        assertEquals(WebViewKeepAliveService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The screen is built from the exact intent openUrl started, so it sees the extras put
        // there.
        T web = Robolectric.buildActivity(screen, started).setup().get();
        assertEquals(url, shadowOf(web.mWebView).getLastLoadedUrl());
        return web;
    }

    /**
     * Posts message type 21 with an empty body through the JavaScript interface registered as
     * INTLWebView, then idles the main looper; the screen must be finishing afterward.
     */
    private static void postClose(WebViewActivity web) {
        ((WebViewActivity.JSBridge) shadowOf(web.mWebView).getJavascriptInterface("INTLWebView")).postMessage(21, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.isFinishing());
    }

    private static void expectClosedAndKeepAliveStopped() {
        // The close result goes to observerID 111 with msg_type 100 and the methodID 7 from the
        // options, and the keep-alive service must have been stopped as well.
        expect("observerId : 111, result : .*\"msg_type\":100,\"method_id\":7.*");
        assertEquals(WebViewKeepAliveService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void openUrlShowsPageInItsOwnProcessWhichLogsAndAnswersThroughTheAppProcess() {
        // Serves the keep-alive service's binder so the screen, running in its own process, can
        // reach the app process through it.
        AppHost.serveBinding(WebViewKeepAliveService.class);
        String url = "http://127.0.0.1:8080/jssdk/notice.html";
        IPCWebViewActivity web = open(url, "{\"seqID\":\"s2\",\"methodID\":7,\"observerID\":111}", IPCWebViewActivity.class);
        // written before the binder connected, through it once it did
        assertTrue(ShadowLog.getLogsForTag("INTLSDK").toString().contains("load url : " + url));

        // the page's close message goes to the app process as WebViewIPCActivity's intent
        postClose(web);
        Intent message = shadowOf(web).getNextStartedActivity();
        assertEquals(WebViewIPCActivity.class.getName(), message.getComponent().getClassName());
        // Creating WebViewIPCActivity from the relayed intent is what delivers the close result;
        // it finishes during create.
        assertTrue(Robolectric.buildActivity(WebViewIPCActivity.class, message).create().get().isFinishing());
        expectClosedAndKeepAliveStopped();
    }

    @Test
    public void sameProcessOptionShowsPageInTheAppsProcess() {
        SameProcessWebViewActivity web = open("http://127.0.0.1:8080/jssdk/login.html",
                "{\"seqID\":\"s1\",\"methodID\":7,\"observerID\":111,\"isSameProcessWebView\":true}",
                SameProcessWebViewActivity.class);
        postClose(web);
        expectClosedAndKeepAliveStopped();
    }

    @Test
    public void keepAliveServiceIsForegroundAndItsBinderLogsAndReadsSettings() throws Exception {
        // startCommand must put the service in the foreground, which the shadow records as its
        // last foreground notification.
        WebViewKeepAliveService service = Robolectric.buildService(WebViewKeepAliveService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).getLastForegroundNotification() != null);

        // asInterface over the binder returned by onBind gives the AIDL calls below.
        WebViewAIDL binder = WebViewAIDL.Stub.asInterface(service.onBind(new Intent()));
        assertEquals("1001", binder.getConfig("GAME_ID"));
        // An unknown key gives an empty string, not null.
        assertEquals("", binder.getConfig("NO_SUCH_KEY"));
        binder.writeLog(3, "from web view");
        // writeLog with 3 adds the newest INTLSDK line, while writeLog with 9 adds nothing after
        // it, so the last message is still the first one.
        binder.writeLog(9, "dropped");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("INTLSDK");
        assertEquals("from web view", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void messagesGoToTheirObserversWithTheirIds() {
        // error: msg_type 109, code 1501, method 301, the page's text
        WebViewMsgUtils.handleMsg(24, "net::ERR", "", EXTRA);
        expect("observerId : 301, .*\"msg_type\":109,\"method_id\":301,\"ret_code\":1501,\"ret_msg\":\"net::ERR\".*");
        // js result: default method 303; code 19 off the SDK's host, 0 on it
        WebViewMsgUtils.handleMsg(111, "{}", "http://example.invalid/", EXTRA);
        expect(".*\"method_id\":303,\"ret_code\":19.*");
        // Types 111 and 113 both land as method 303; the host of the third argument decides the
        // code.
        WebViewMsgUtils.handleMsg(113, "{}", "http://127.0.0.1:8080/a", EXTRA);
        expect(".*\"method_id\":303,\"ret_code\":0.*");
        // app check: method 306, the answer in ret_msg
        WebViewMsgUtils.handleMsg(114, "com.google.android.gms", "", EXTRA);
        expect(".*\"method_id\":306,\"ret_code\":0,\"ret_msg\":\"true\".*");
        // real name goes to observer 103; a non-zero flag is code 20
        WebViewMsgUtils.handleMsg(106, "{\"flag\":5,\"desc\":\"no\"}", "", EXTRA);
        expect("observerId : 103, .*\"ret_code\":20,\"third_code\":5,\"third_msg\":\"no\".*");

        // share through the channel's plug-in: the request goes to observer 305
        WebViewMsgUtils.handleMsg(102, "{\"channel\":\"Facebook\",\"from_key\":2}", "", EXTRA);
        // The share request is passed on as JSON carrying the channel, from_key as fromType, and
        // the message type 102 as shareType.
        expect("observerId : 305, .*channel.*Facebook.*fromType.*2.*shareType.*102.*");
        // share with no plug-in for the channel: code 15 to observer 301 / method 304, or a toast only
        WebViewMsgUtils.handleMsg(102, "{\"channel\":\"Nothing\"}", "", EXTRA);
        expect("observerId : 301, .*\"method_id\":304,\"ret_code\":15.*");
        WebViewMsgUtils.handleMsg(103, "{\"channel\":\"Nothing\",\"isToastShow\":true}", "", EXTRA);
        // The toast is posted to the main looper, so the looper is idled before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("app not installed", ShadowToast.getTextOfLatestToast());
    }
}
