/*
 * Keeps the activity passed to initialize in a static field and uses it to check whether
 * notifications are enabled, open this app's system settings page, run the Play in-app review flow
 * and clear notifications. The other methods read _activity without a null check, so initialize
 * must run first, as MainActivity.onCreate does.
 */
package com.syvetix.nk;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class PlatformUtility
{
    private static Activity _activity;

    public static void initialize(Activity activity)
    {
        _activity = activity;
    }

    public static boolean isPushEnabled()
    {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(_activity);
        return notificationManagerCompat.areNotificationsEnabled();
    }

    public static  void openApplicationSetting()
    {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        String packageName = _activity.getPackageName();
        // Builds a URI of "package:" followed by this app's package name, which points the details
        // settings screen at this app.
        Uri uri = Uri.fromParts("package", packageName, null);
        intent.setData(uri);
        _activity.startActivity(intent);
    }

    public static void openReview()
    {
        ReviewManager manager = ReviewManagerFactory.create(_activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        // Both steps are asynchronous: review info is requested first, and only a successful
        // result is used to launch the flow. A failure at either step ends silently, and nothing
        // is reported to the caller.
        request.addOnCompleteListener(task -> {

            // 리뷰 인터페이스 API 를 얻어올 수 없었다면 리뷰 API 를 요청할 수 없다.
            if (!task.isSuccessful()) {
                return;
            }

            ReviewInfo reviewInfo = task.getResult();
            Task<Void> flow = manager.launchReviewFlow(_activity, reviewInfo);
            flow.addOnCompleteListener(task2 -> {

                // 보통 구글에서는 API를 띄웠다면 성공한 걸로 간주한다.
                if (!task2.isSuccessful()) {
                    return;
                }
            });
        });
    }

    public static void cancelAllNotifications()
    {
        NotificationManager notificationManager = (NotificationManager)_activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted.
        notificationManager.cancelAll();
    }
}
