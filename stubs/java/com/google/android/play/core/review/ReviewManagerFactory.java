/*
 * Stand-in for Play In-App Review's ReviewManagerFactory: the review flow is the Play Store's,
 * which these machines lack.
 */
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager(context);
    }
}
