/*
 * Stand-in for Play In-App Review's ReviewManager. The Play Store answers a review request with a
 * ReviewInfo for the app and shows its review card for it; here the request is answered for the
 * calling app and the card is logged.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    private final Context mContext;

    ReviewManager(Context context) {
        mContext = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo(mContext.getPackageName()));
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        if (reviewInfo == null || !reviewInfo.packageName.equals(activity.getPackageName())) {
            return Tasks.forException(new IllegalArgumentException("ReviewInfo is not for this app"));
        }
        Log.i("ReviewManager", "review flow shown for " + reviewInfo.packageName);
        return Tasks.forResult(null);
    }
}
