/*
 * Receives Firebase messages and token updates for the app and forwards them to the SDK. Each
 * message is first filtered by its sent time. Once the native library is loaded, it becomes an
 * INTLPushResult holding the notification title and body and the data map as JSON, reported with
 * 402. New tokens go to PushTokenManager, and onPushHandled lets other code report an already
 * handled push the same way.
 */
package com.fenvitix.push;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenvitix.api.push.INTLPushResult;
import com.fenvitix.api.push.INTLPushType;
import com.fenvitix.core.push.PushTokenManager;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.foundation.NDKHelper;
import com.fenvitix.tools.IT;

import org.json.JSONObject;

import java.util.ArrayList;

public class INTLFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Static, so every service instance shares it; entries are sent times, added on first arrival
     * and removed on the second.
     */
    private static ArrayList<Long> alreadyNotifiedTimestamps = new ArrayList<>();
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        long sentTime = remoteMessage.getSentTime();
        // 重复消息判断
        if (isDuplicate(sentTime)) {
            INTLLog.w(INTLFirebaseMessagingService.class.getSimpleName() + " onMessageReceived duplicate sentTime = " + sentTime);
            return;
        }
        // The base class is called only for messages that passed the duplicate check.
        super.onMessageReceived(remoteMessage);

        try {
            // Without the native library loaded, the message is dropped and not reported.
            if (!NDKHelper.checkSOLoaded()) {
                return;
            }

            INTLPushResult pushResult = new INTLPushResult(0);
            pushResult.method_id_ = 407;
            RemoteMessage.Notification firebaseNotification = remoteMessage.getNotification();
            // A data-only message has no notification part and gets an empty object.
            JSONObject notification = new JSONObject();
            if (firebaseNotification != null) {
                notification.put("title", firebaseNotification.getTitle()).put("body", firebaseNotification.getBody());
            }
            pushResult.notification_ = notification.toString();
            pushResult.type_ = INTLPushType.REMOTE_NOTIFICATION_FOREGROUND.getValue();
            if (remoteMessage.getData().size() > 0) {
                // The data as a JSON object. For example {"id":"5","kind":"x"}.
                pushResult.extra_json_ = new JSONObject(remoteMessage.getData()).toString();
            }

            INTLLog.i(INTLFirebaseMessagingService.class.getSimpleName() + " onMessageReceived success sentTime = " + sentTime +"; " + pushResult);
            // Reported with an empty sequence ID, unlike onPushHandled, which creates a fresh one.
            IT.onPluginRetCallback(402, pushResult, "");
        } catch (Exception e) {
            INTLLog.e(INTLFirebaseMessagingService.class.getSimpleName() + " onMessageReceived Exception:" + e.getMessage());
        }
    }

    /**
     * Worked example: sent time 500 arrives, is added and passes; a second 500 is found, removed
     * and rejected; a third 500 would be added again and pass.
     */
    private boolean isDuplicate(long sentTime) {
        if (alreadyNotifiedTimestamps.contains(sentTime)) {
            alreadyNotifiedTimestamps.remove(sentTime);
            return true;
        } else {
            alreadyNotifiedTimestamps.add(sentTime);
        }
        return false;
    }


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        INTLLog.i(INTLFirebaseMessagingService.class.getSimpleName() + " onNewToken " +  token);
        PushTokenManager.getInstance().refreshToken(token);
    }

    @Override
    public void handleIntent(Intent intent) {
        // Every incoming intent gets the boolean extra "form_intl_push" set to true before the
        // base class handles it.
        intent.putExtra("form_intl_push", true);
        super.handleIntent(intent);
    }

    public static void onPushHandled(String content, int type, String extra) {
        INTLLog.d("FirebasePushReceiver onPushHandled,  content : " + content);
        INTLPushResult pushResult = new INTLPushResult(0);
        pushResult.type_ = type;
        pushResult.method_id_ = 407;
        pushResult.notification_ = content;
        pushResult.extra_json_ = extra;

        // A new sequence ID is created for each call; type, content and extra are passed through
        // unchanged.
        IT.onPluginRetCallback(402, pushResult, IT.createSequenceId());
    }

}
