/*
 * Forwards three achievement requests to Google Play Games Services and reports each outcome
 * through IT.onPluginRetCallback: unlock, increment, and opening the achievements screen. Each
 * public method takes the same path. It picks a usable Activity, asks the sign-in client whether
 * the player is authenticated, and touches the AchievementsClient only inside that asynchronous
 * completion listener. Replies are built by sendSuccess or sendError with a method id per request
 * (2701 unlock, 2702 increment, 2703 screen) plus the caller's seq_id_. No state is kept between
 * calls.
 */
package com.fenvitix.achievement;

import android.app.Activity;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.PlayGames;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.achievement.INTLAchievementResult;
import com.fenvitix.core.INTLErrorCode;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

/**
 * Google Play Games Services achievement adapter. Each call first checks the
 * current PGS authentication state via {@link PlayGames#getGamesSignInClient}
 * and fails with {@code 11002} when the user is not signed in, or with
 * {@code 11005} when the PlayGames SDK is not initialized.
 */
public class GooglePGSAchievement {

    private static final String TAG = "GooglePGSAchievement";
    private static final String PLATFORM = "GooglePGS";
    /**
     * Request code passed to startActivityForResult for the achievements screen; the returned
     * result is not read in this class.
     */
    private static final int REQUEST_CODE_SHOW_ACHIEVEMENTS_UI = 9001;

    public GooglePGSAchievement() {
        INTLLog.i("[" + TAG + "] GooglePGSAchievement initialized");
    }

    /**
     * The extra argument is not read; every reply for this request carries method id 2701.
     */
    public void unlockAchievement(String id, String extra, String seq_id_)
    {
        INTLLog.i("[" + TAG + "] unlockAchievement id=" + id + ", seq=" + seq_id_);
        Activity activity = INTLSDK.getActivityCur();
        // A finishing or destroyed current activity is replaced by the cached main activity, which
        // may itself be null and is then caught by the check below.
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            INTLLog.w("[" + TAG + "][" + seq_id_ + "] activity is stale, falling back to cached main activity");
            activity = INTLSDK.getActivity();
        }
        if (activity == null) {
            INTLLog.e("[" + TAG + "][" + seq_id_ + "] no activity for unlockAchievement");
            // Without an activity no PGS client can be built, so the request fails at once with
            // 11099, the code also used for any other failure.
            sendError(2701, 11099, "no activity", seq_id_);
            return;
        }

        // Effectively final copy so the lambdas can capture it, since activity is reassigned
        // above.
        final Activity acv = activity;

        try {
            PlayGames.getGamesSignInClient(acv).isAuthenticated()
                .addOnCompleteListener(signInTask -> {
                    // Short-circuit evaluation means getResult() runs only on a successful task; a
                    // failed check and a signed-out player both become 11002.
                    if (!signInTask.isSuccessful() || !signInTask.getResult().isAuthenticated()) {
                        INTLLog.e("[" + TAG + "][" + seq_id_ + "] PGS not authenticated");
                        sendError(2701, 11002, "PGS is not authenticated", seq_id_);
                        return;
                    }

                    AchievementsClient achievementsClient = PlayGames.getAchievementsClient(acv);
                    try {
                        // Success is sent as soon as unlock returns without throwing; the
                        // server-side outcome is not awaited. Only a synchronous exception becomes
                        // 11099, with a fallback message when it has none.
                        achievementsClient.unlock(id);
                        sendSuccess(2701, seq_id_);
                    } catch (Exception e) {
                        INTLLog.e("[" + TAG + "][" + seq_id_ + "] unlock failed: " + e.getMessage());
                        sendError(2701, 11099, e.getMessage() != null ? e.getMessage() : "unlock failed", seq_id_);
                    }
                });
        } catch (IllegalStateException e) {
            // Only a synchronous throw from getGamesSignInClient or isAuthenticated reaches this
            // catch; exceptions inside the listener do not. A null message is passed through as
            // is.
            INTLLog.e("[" + TAG + "][" + seq_id_ + "] PlayGames SDK not initialized: " + e.getMessage());
            sendError(2701, 11005, e.getMessage(), seq_id_);
        }
    }

    /**
     * Same flow as unlockAchievement, but under method id 2702; steps is forwarded unchecked and
     * extra is not read.
     */
    public void incrementAchievement(String id, int steps, String extra, String seq_id_)
    {
        INTLLog.i("[" + TAG + "] incrementAchievement id=" + id + ", steps=" + steps + ", seq=" + seq_id_);
        Activity activity = INTLSDK.getActivityCur();
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            INTLLog.w("[" + TAG + "][" + seq_id_ + "] activity is stale, falling back to cached main activity");
            activity = INTLSDK.getActivity();
        }
        if (activity == null) {
            INTLLog.e("[" + TAG + "][" + seq_id_ + "] no activity for incrementAchievement");
            sendError(2702, 11099, "no activity", seq_id_);
            return;
        }

        final Activity acv = activity;

        try {
            PlayGames.getGamesSignInClient(acv).isAuthenticated()
                .addOnCompleteListener(signInTask -> {
                    if (!signInTask.isSuccessful() || !signInTask.getResult().isAuthenticated()) {
                        INTLLog.e("[" + TAG + "][" + seq_id_ + "] PGS not authenticated");
                        sendError(2702, 11002, "PGS is not authenticated", seq_id_);
                        return;
                    }

                    AchievementsClient achievementsClient = PlayGames.getAchievementsClient(acv);
                    try {
                        // As with unlock, success is reported once increment returns, without
                        // waiting for PGS to apply the steps.
                        achievementsClient.increment(id, steps);
                        sendSuccess(2702, seq_id_);
                    } catch (Exception e) {
                        INTLLog.e("[" + TAG + "][" + seq_id_ + "] increment failed: " + e.getMessage());
                        sendError(2702, 11099, e.getMessage() != null ? e.getMessage() : "increment failed", seq_id_);
                    }
                });
        } catch (IllegalStateException e) {
            INTLLog.e("[" + TAG + "][" + seq_id_ + "] PlayGames SDK not initialized: " + e.getMessage());
            sendError(2702, 11005, e.getMessage(), seq_id_);
        }
    }

    /**
     * Here the listener waits on a second task, because the achievements Intent must be fetched
     * before the screen can be launched.
     */
    public void showAchievementsUI(String extra, String seq_id_)
    {
        INTLLog.i("[" + TAG + "] showAchievementsUI seq=" + seq_id_);
        Activity activity = INTLSDK.getActivityCur();
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            INTLLog.w("[" + TAG + "][" + seq_id_ + "] activity is stale, falling back to cached main activity");
            activity = INTLSDK.getActivity();
        }
        if (activity == null) {
            INTLLog.e("[" + TAG + "][" + seq_id_ + "] no activity for showAchievementsUI");
            sendError(2703, 11099, "no activity", seq_id_);
            return;
        }

        final Activity acv = activity;

        try {
            PlayGames.getGamesSignInClient(acv).isAuthenticated()
                .addOnCompleteListener(signInTask -> {
                    if (!signInTask.isSuccessful() || !signInTask.getResult().isAuthenticated()) {
                        INTLLog.e("[" + TAG + "][" + seq_id_ + "] PGS not authenticated");
                        sendError(2703, 11002, "PGS is not authenticated", seq_id_);
                        return;
                    }

                    AchievementsClient achievementsClient = PlayGames.getAchievementsClient(acv);
                    achievementsClient.getAchievementsIntent()
                        .addOnCompleteListener(intentTask -> {
                            if (intentTask.isSuccessful()) {
                                // Success is reported right after launching the screen, not when
                                // the player leaves it.
                                acv.startActivityForResult(intentTask.getResult(), REQUEST_CODE_SHOW_ACHIEVEMENTS_UI);
                                INTLLog.i("[" + TAG + "][" + seq_id_ + "] achievements UI shown");
                                sendSuccess(2703, seq_id_);
                            } else {
                                INTLLog.e("[" + TAG + "][" + seq_id_ + "] failed to show achievements UI: " + intentTask.getException());
                                // The task's exception is only logged; the caller gets a fixed
                                // message under 11099.
                                sendError(2703, 11099, "failed to show achievements UI", seq_id_);
                            }
                        });
                });
        } catch (IllegalStateException e) {
            INTLLog.e("[" + TAG + "][" + seq_id_ + "] PlayGames SDK not initialized: " + e.getMessage());
            sendError(2703, 11005, e.getMessage(), seq_id_);
        }
    }

    /**
     * Reply with ret_code_ 0 and third_code_ 0, and no third_msg_.
     */
    private void sendSuccess(int method_id_, String seq_id_) {
        INTLAchievementResult ret = new INTLAchievementResult();
        ret.method_id_ = method_id_;
        ret.ret_code_ = 0;
        ret.ret_msg_ = INTLErrorCode.get(0);
        ret.third_code_ = 0;
        ret.platform_ = PLATFORM;
        ret.seq_id_ = seq_id_;
        IT.onPluginRetCallback(2701, ret, seq_id_);
    }

    /**
     * ret_code_ is always -1; the cause is carried in third_code_ and third_msg_. 11002 means not
     * signed in, 11005 means the PlayGames SDK is not initialized, and 11099 covers the rest.
     */
    private void sendError(int method_id_, int third_code_, String third_msg_, String seq_id_) {
        INTLAchievementResult ret = new INTLAchievementResult();
        ret.method_id_ = method_id_;
        ret.ret_code_ = -1;
        ret.ret_msg_ = INTLErrorCode.get(-1);
        ret.third_code_ = third_code_;
        ret.third_msg_ = third_msg_;
        ret.platform_ = PLATFORM;
        ret.seq_id_ = seq_id_;
        IT.onPluginRetCallback(2701, ret, seq_id_);
    }
}
