/*
 * Stand-in for Play Games Services v2's AchievementsClient: keeps the signed-in player's
 * achievement progress in this process and gives the intent of the achievements screen.
 */
package com.google.android.gms.games;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class AchievementsClient {
    private static final String TAG = "AchievementsClient";
    private static final Map<String, Integer> sSteps = new HashMap<>();
    private final Context mContext;

    AchievementsClient(Context context) {
        mContext = context;
    }

    /** Fire and forget, as the real call: a player who is not signed in changes nothing. */
    public void unlock(String id) {
        Account account = GamesSignInClient.account(mContext);
        if (account != null) {
            Log.i(TAG, "achievement " + id + " unlocked for " + account.name);
        }
    }

    public void increment(String id, int numSteps) {
        Account account = GamesSignInClient.account(mContext);
        if (account != null) {
            synchronized (sSteps) {
                String key = account.name + "/" + id;
                Integer steps = sSteps.get(key);
                sSteps.put(key, (steps == null ? 0 : steps) + numSteps);
                Log.i(TAG, "achievement " + id + " of " + account.name + " at " + sSteps.get(key) + " steps");
            }
        }
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS")
                .setPackage("com.google.android.gms"));
    }
}
