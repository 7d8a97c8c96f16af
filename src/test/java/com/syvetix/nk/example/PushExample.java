package com.syvetix.nk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.push.INTLLocalNotification;
import com.fenvitix.core.push.LocalNotificationManager;
import com.fenvitix.core.push.PushInterface;
import com.fenvitix.foundation.Singleton;
import com.fenvitix.push.INTLFirebaseMessagingService;
import com.fenvitix.tools.INTLModules;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syvetix.nk.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * Push and local notifications: the core creates FirebasePush by class name and
 * calls it, and calls the LocalNotificationManager singleton for local notifications; the system
 * starts the messaging service for a pushed message. Results print as the
 * INTLSDK log lines of IT.onPluginRetCallback; the messaging stand-in logs under FirebaseMessaging.
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample {
    private PushInterface push;

    @Before
    public void startGame() {
        ShadowLog.stream = System.out;
        AppHost.startGame(null);
        push = INTLModules.getInstance().getChannelInstance(PushInterface.class, "com.fenvitix.push.FirebasePush");
    }

    private static INTLBaseParams params(String seqId, int methodId) {
        INTLBaseParams params = new INTLBaseParams();
        params.seq_id_ = seqId;
        params.method_id_ = methodId;
        return params;
    }

    @Test
    public void push() {
        push.registerPush(params("reg", 1), "player-1");
        push.setTag(params("tag", 2), "events");
        push.deleteTag(params("untag", 3), "events");
        push.unregisterPush(params("unreg", 4));

        // the system hands a pushed message to the app's messaging service
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra(RemoteMessage.EXTRA_SENT_TIME, System.currentTimeMillis())
                .putExtra(RemoteMessage.EXTRA_TITLE, "Maintenance")
                .putExtra(RemoteMessage.EXTRA_BODY, "Servers restart at 04:00")
                .putExtra("event_id", "42");
        Robolectric.buildService(INTLFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void localNotifications() {
        // the game is in the background, so a due notification is posted (in front it is reported)
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                "com.syvetix.nk", 1, new String[]{"com.syvetix.nk"});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        Context app = RuntimeEnvironment.getApplication();
        // (LocalNotificationManager keeps the context of the JVM's first start, and Robolectric
        // lists a foreground process when a context first gets its ActivityManager: that comes first)
        ((Context) ReflectionHelpers.getField(Singleton.getSingleton(LocalNotificationManager.class), "mContext"))
                .getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));

        INTLLocalNotification notification = new INTLLocalNotification();
        notification.notificationID_ = 7;
        notification.fireTime_ = System.currentTimeMillis() / 1000 + 3;
        notification.title_ = "Stamina full";
        notification.content_ = "Your squad is ready";
        // the core calls the manager itself (FirebasePush answers 7, "not supported")
        LocalNotificationManager manager = Singleton.getSingleton(LocalNotificationManager.class);
        manager.addLocalNotification(params("local", 5), notification);
        printPosted(app, "posted at once");
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        printPosted(app, "posted after 4 s");
        manager.clearLocalNotifications(params("clear", 6));
        printPosted(app, "posted after clear");
    }

    private static void printPosted(Context app, String when) {
        System.out.println("== " + when + ":");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : shadowOf(manager).getActiveNotifications()) {
            Notification n = posted.getNotification();
            System.out.println("   #" + posted.getId() + " " + n.extras.getString(Notification.EXTRA_TITLE)
                    + " / " + n.extras.getString(Notification.EXTRA_TEXT));
        }
    }
}
