package com.fenvitix.pgs;

import android.app.Activity;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.fenvitix.foundation.INTLLog;

/**
 * Starts Play Games Services for the app. PlayGames clients may only be used once the SDK is
 * initialized (they throw IllegalStateException before), so the PGS login initializes it first.
 */
public class GooglePGSController {

    /**
     * Initializes the Play Games SDK once per process, then nudges it: asking for the sign-in
     * status lets Play Games sign the player in automatically where the device allows it.
     */
    public static void initAndNudge(Activity activity) {
        if (activity == null) {
            INTLLog.e("GooglePGSController initAndNudge: activity is null");
            return;
        }
        PlayGamesSdk.initialize(activity.getApplicationContext());
        PlayGames.getGamesSignInClient(activity).isAuthenticated().addOnCompleteListener(task ->
                INTLLog.i("GooglePGSController nudge, authenticated : "
                        + (task.isSuccessful() && task.getResult().isAuthenticated())));
    }
}
