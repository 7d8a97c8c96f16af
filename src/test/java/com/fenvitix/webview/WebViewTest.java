package com.fenvitix.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fenvitix.api.webview.INTLWebView;
import com.fenvitix.common.WebViewKeepAliveService;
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
    private static final String EXTRA = "{\"INTL_KEY_SEQ_ID\":\"s9\",\"INTL_KEY_OBSERVER_ID\":301}";
    private MainActivity game;

    @Before
    public void setUp() {
        game = AppHost.startGame(null).get();
    }

    /** The last result the core got: "observerId : N, result : {json}". */
    private static String lastResult() {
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
        assertTrue(lastResult(), lastResult().matches(regex));
    }

    @Test
    public void openUrlShowsPageAndCloseMessageReachesObserver() {
        String url = "http://127.0.0.1:8080/jssdk/login.html";
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        while (shadowOf(game).getNextStartedActivity() != null) ;
        INTLWebView.openUrl(url, 1, false, false, false,
                "{\"seqID\":\"s1\",\"methodID\":7,\"observerID\":111}");
        assertEquals(WebViewKeepAliveService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        Intent started = shadowOf(game).getNextStartedActivity();
        SameProcessWebViewActivity web = Robolectric.buildActivity(SameProcessWebViewActivity.class, started).setup().get();
        assertEquals(url, shadowOf(web.mWebView).getLastLoadedUrl());

        // the page posts the close message through its JavaScript interface
        ((WebViewActivity.JSBridge) shadowOf(web.mWebView).getJavascriptInterface("INTLWebView")).postMessage(21, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.isFinishing());
        String result = lastResult();
        assertTrue(result, result.startsWith("observerId : 111, result : "));
        assertTrue(result, result.contains("\"msg_type\":100") && result.contains("\"method_id\":7"));
        assertEquals(WebViewKeepAliveService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void keepAliveServiceIsForegroundAndItsBinderLogsAndReadsSettings() throws Exception {
        WebViewKeepAliveService service = Robolectric.buildService(WebViewKeepAliveService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).getLastForegroundNotification() != null);

        WebViewAIDL binder = WebViewAIDL.Stub.asInterface(service.onBind(new Intent()));
        assertEquals("1001", binder.getConfig("GAME_ID"));
        assertEquals("", binder.getConfig("NO_SUCH_KEY"));
        binder.writeLog(3, "from web view");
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
        expect("observerId : 305, .*channel.*Facebook.*fromType.*2.*shareType.*102.*");
        // share with no plug-in for the channel: code 15 to observer 301 / method 304, or a toast only
        WebViewMsgUtils.handleMsg(102, "{\"channel\":\"Nothing\"}", "", EXTRA);
        expect("observerId : 301, .*\"method_id\":304,\"ret_code\":15.*");
        WebViewMsgUtils.handleMsg(103, "{\"channel\":\"Nothing\",\"isToastShow\":true}", "", EXTRA);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("app not installed", ShadowToast.getTextOfLatestToast());

        // the other process's message intent: handled, then the activity finishes
        Intent ipc = new Intent().putExtra("ipc_webview_msg_type", 21)
                .putExtra("webview_key_extra_json", "{\"INTL_KEY_OBSERVER_ID\":111,\"INTL_KEY_METHOD_ID\":-1}");
        assertTrue(Robolectric.buildActivity(WebViewIPCActivity.class, ipc).create().get().isFinishing());
        expect("observerId : 111, .*\"msg_type\":100,\"method_id\":301.*");
    }
}
