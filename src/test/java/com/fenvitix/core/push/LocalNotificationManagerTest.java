/*
 * Exercises the local notification manager's scheduling under Robolectric by advancing the main
 * looper's clock instead of waiting. Notifications are built with fire times given in seconds from
 * now. The process is reported as background or foreground through the shadowed ActivityManager.
 * posted() renders the active notifications as sorted "id:title/text" entries, so each check
 * compares one string. In the background a due notification is posted; in the foreground the test
 * expects a report to the core on observer 402 instead.
 */
package com.fenvitix.core.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.push.INTLLocalNotification;
import com.fenvitix.foundation.Singleton;
import com.syvetix.nk.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationManagerTest {
    private LocalNotificationManager manager;
    /**
     * Shared by every call in a test; setUp fills in its sequence id and method id.
     */
    private final INTLBaseParams params = new INTLBaseParams();

    @Before
    public void setUp() {
        AppHost.startGame(null);
        manager = Singleton.getSingleton(LocalNotificationManager.class);
        params.seq_id_ = "n1";
        params.method_id_ = 46;
        // Cleared last so the logs checked by reportedInForeground hold only this test's output.
        ShadowLog.clear();
    }

    static INTLLocalNotification notification(int id, long inSeconds, String title) {
        INTLLocalNotification n = new INTLLocalNotification();
        n.notificationID_ = id;
        // fireTime_ is in whole seconds since the epoch, so a negative offset gives a time already
        // past.
        n.fireTime_ = System.currentTimeMillis() / 1000 + inSeconds;
        n.title_ = title;
        n.content_ = title + " text";
        return n;
    }

    static void inBackground(boolean background) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                "com.syvetix.nk", 1, new String[]{"com.syvetix.nk"});
        info.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // the manager keeps the context of the first start in this JVM; Robolectric lists a
        // foreground process when a context first gets its ActivityManager, so that comes first
        Context kept = ReflectionHelpers.getField(Singleton.getSingleton(LocalNotificationManager.class), "mContext");
        kept.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // Replaces the process list with only this package, at cached importance for background or
        // foreground importance otherwise.
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }

    static String posted() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // A TreeSet sorts the entries and drops duplicates, so the result does not depend on the
        // order the shadow returns them in; with nothing active it is the empty string.
        TreeSet<String> all = new TreeSet<>();
        for (StatusBarNotification sbn : shadowOf(nm).getActiveNotifications()) {
            Notification n = sbn.getNotification();
            all.add(sbn.getId() + ":" + n.extras.getString(Notification.EXTRA_TITLE) + "/" + n.extras.getString(Notification.EXTRA_TEXT));
        }
        return String.join(" ", all);
    }

    static void idle(int seconds) {
        // Advances the main looper's clock by the given seconds, running every task that falls due
        // in that span.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    @Test
    public void postedAtItsTimeAndCleared() {
        inBackground(true);
        manager.addLocalNotification(params, notification(7, 5, "Energy"));
        // After 3 of the 5 seconds nothing is posted yet; after 6 seconds it is.
        idle(3);
        assertEquals("", posted());
        idle(3);
        assertEquals("7:Energy/Energy text", posted());
        manager.clearLocalNotifications(params);
        assertEquals("", posted());
    }

    @Test
    public void scheduleOfRepeatedAndDueNotifications() {
        inBackground(true);
        manager.addLocalNotification(params, notification(8, 5, "A"));
        manager.addLocalNotification(params, notification(8, 10, "B"));
        // Its fire time is already past, so it is posted at once, before any idling.
        manager.addLocalNotification(params, notification(9, -1, "C"));
        assertEquals("9:C/C text", posted());
        idle(12);
        // A and B share id 8, so only one entry for 8 remains after 12 seconds, and it shows B.
        assertEquals("8:B/B text 9:C/C text", posted());
        manager.addLocalNotification(params, notification(10, 5, "D"));
        // Clearing right after scheduling D cancels the pending one as well as removing the
        // already-posted B and C.
        manager.clearLocalNotifications(params);
        idle(6);
        assertEquals("", posted());
    }

    @Test
    public void repeatedIdReplacesPendingNotification() {
        inBackground(true);
        manager.addLocalNotification(params, notification(13, 3, "G"));
        manager.addLocalNotification(params, notification(13, 6, "H"));
        // G was due at 3 seconds but nothing shows at 4, so adding H with the same id replaced the
        // pending G.
        idle(4);
        assertEquals("", posted());
        idle(3);
        assertEquals("13:H/H text", posted());
    }

    @Test
    public void reportedInForeground() {
        inBackground(false);
        manager.addLocalNotification(params, notification(11, 2, "E"));
        idle(3);
        // In the foreground nothing is posted; the notification is instead expected as a type-2
        // result to observer 402, carrying its fields as an escaped JSON string.
        assertEquals("", posted());
        assertTrue(ShadowLog.getLogsForTag("INTLSDK").toString().contains("onPluginRetCallback observerId : 402, result : {\"type\":2,\"notification\":\"{\\\"notificationID\\\":\\\"11\\\",\\\"title\\\":\\\"E\\\""));
    }

    @Test
    public void alarmReceiverShowsNotification() throws Exception {
        inBackground(true);
        Context app = RuntimeEnvironment.getApplication();
        // Hands the details straight to the receiver as a JSON extra, bypassing
        // addLocalNotification and its scheduling.
        app.sendBroadcast(new Intent(app, ScheduledNotificationReceiver.class)
                .putExtra(LocalNotificationManager.NOTIFICATION_DETAILS, notification(12, 0, "F").toJSONString()));
        idle(1);
        assertEquals("12:F/F text", posted());
    }
}
