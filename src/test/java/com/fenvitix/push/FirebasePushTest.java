/*
 * Exercises the Firebase push channel: registering, topic tags, unregistering, and messages
 * delivered to the messaging service. Calls go through the PushInterface created by INTLModules.
 * Results are read back from the INTLSDK log, where observer 401 answers calls and observer 402
 * carries pushed messages. The Firebase library's own log tag shows which topic calls reached it.
 * deliver() creates and starts the service with an intent, so the service handles an incoming
 * event.
 */
package com.fenvitix.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.core.push.PushInterface;
import com.fenvitix.core.push.PushTokenManager;
import com.fenvitix.tools.INTLModules;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syvetix.nk.AppHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirebasePushTest {
    private PushInterface push;

    @Before
    public void setUp() {
        AppHost.startGame(null);
        // Created by class name as the core does; ShadowLog is cleared afterwards so setup output
        // cannot match later assertions.
        push = INTLModules.getInstance().getChannelInstance(PushInterface.class, "com.fenvitix.push.FirebasePush");
        ShadowLog.clear();
    }

    static INTLBaseParams params(String seq, int method) {
        INTLBaseParams p = new INTLBaseParams();
        p.seq_id_ = seq;
        p.method_id_ = method;
        return p;
    }

    static String logs(String tag) {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    static void deliver(Intent intent) {
        // The service is created anew for each delivery, and startCommand with flags 0 and start
        // id 1 hands it the given intent.
        Robolectric.buildService(INTLFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    static JSONObject lastPushResult() throws Exception {
        String log = logs("INTLSDK");
        // Takes the last observer-402 line and cuts its JSON from the first brace to the end of
        // that line. The '\n' that logs() appends marks the end even for the final line.
        String line = log.substring(log.lastIndexOf("onPluginRetCallback observerId : 402, result : "));
        return new JSONObject(line.substring(line.indexOf('{'), line.indexOf('\n')));
    }

    @Test
    public void registerTagsUnregisterAndMessage() {
        push.registerPush(params("r1", 40), "player");
        // The token is read from the library after registering, to compare with the pushToken sent
        // in the result.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertTrue(logs("INTLSDK").contains("[ r1 ] onPluginRetCallback observerId : 401, result : {\"method_id\":40,\"ret_code\":0,"));
        // The token is nested as an escaped JSON string inside the result.
        assertTrue(logs("INTLSDK").contains("{\\\"pushToken\\\":\\\"" + token + "\\\"}"));

        push.setTag(params("t1", 41), "news");
        push.deleteTag(params("t2", 42), "news");
        // The library log shows the topic set after each call: news after subscribing, empty after
        // unsubscribing.
        assertTrue(logs("FirebaseMessaging").contains("subscribeToTopic news, topics [news]"));
        assertTrue(logs("FirebaseMessaging").contains("unsubscribeFromTopic news, topics []"));
        assertTrue(logs("INTLSDK").contains("[ t2 ] onPluginRetCallback observerId : 401, result : {\"method_id\":42,\"ret_code\":0,"));

        push.unregisterPush(params("u1", 43));
        assertTrue(logs("INTLSDK").contains("\"third_msg\":\"unregister push success\""));
        // Unregistering also deletes the Firebase token.
        assertTrue(logs("FirebaseMessaging").contains("deleteToken"));

        // the system starts the messaging service for a pushed message
        deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra(RemoteMessage.EXTRA_SENT_TIME, 1234L)
                .putExtra(RemoteMessage.EXTRA_TITLE, "Hello")
                .putExtra(RemoteMessage.EXTRA_BODY, "World")
                .putExtra("kind", "event"));
        // Title and body become an escaped notification object, and the data key kind goes into
        // extra_json. The result reports method id 407 and type 0.
        assertTrue(logs("INTLSDK").contains("onPluginRetCallback observerId : 402, result : {\"type\":0,\"notification\":\"{\\\"title\\\":\\\"Hello\\\",\\\"body\\\":\\\"World\\\"}\",\"method_id\":407,\"ret_code\":0,\"third_code\":0,\"extra_json\":\"{\\\"kind\\\":\\\"event\\\"}\"}"));
    }

    @Test
    public void dataOnlyAndQuotedMessagesAreForwardedAsJson() throws Exception {
        // With no title or body, the expected notification is an empty object, with the data still
        // in extra_json.
        deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra(RemoteMessage.EXTRA_SENT_TIME, 2001L)
                .putExtra("kind", "event"));
        JSONObject result = lastPushResult();
        assertEquals("{}", result.getString("notification"));
        assertEquals("event", new JSONObject(result.getString("extra_json")).getString("kind"));

        // Quotes and a newline in the text must survive as JSON escapes and come back unchanged
        // when parsed twice.
        deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra(RemoteMessage.EXTRA_SENT_TIME, 2002L)
                .putExtra(RemoteMessage.EXTRA_TITLE, "The \"Winter\" event")
                .putExtra(RemoteMessage.EXTRA_BODY, "Starts today\nat 18:00"));
        JSONObject notification = new JSONObject(lastPushResult().getString("notification"));
        assertEquals("The \"Winter\" event", notification.getString("title"));
        assertEquals("Starts today\nat 18:00", notification.getString("body"));
    }

    @Test
    public void tagsNeedPlayServices() {
        // Without the Play services package, setTag is expected to report ret_code 9999 with
        // third_code 1 and never reach the library.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.google.android.gms");
        try {
            push.setTag(params("g1", 44), "news");
            assertTrue(logs("INTLSDK").contains("[ g1 ] onPluginRetCallback observerId : 401, result : {\"method_id\":44,\"ret_code\":9999,\"third_code\":1,\"third_msg\":\"google api not available\"}"));
            assertEquals("", logs("FirebaseMessaging"));
        } finally {
            // Reinstalled in finally so later tests find the package even when an assertion fails.
            AppHost.installApp("com.google.android.gms");
        }
    }

    @Test
    public void newTokenReachesListeners() {
        final List<String> tokens = new ArrayList<>();
        PushTokenManager.getInstance().addTokenListener(tokens::add);
        // Clearing after the listener is added leaves only tokens delivered from here on, so the
        // expected list holds just the new one.
        tokens.clear();
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, "fresh-token"));
        assertEquals("[fresh-token]", tokens.toString());
    }
}
