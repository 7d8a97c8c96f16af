/*
 * Checks that the GooglePGS achievement plug-in answers unlock, increment and show calls with
 * success while a Google account is on the device and signed in, and fails once that account is
 * removed. The test starts the game, adds an account of type com.google and logs in through the
 * GooglePGS sign-in plug-in. It then builds the achievement plug-in by class name through
 * INTLModules. Each call's answer is read back from the log by its sequence id under observer
 * 2701.
 */
package com.fenvitix.achievement;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.fenvitix.tools.INTLModules;
import com.syvetix.nk.AppHost;
import com.syvetix.nk.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.fenvitix.auth.SignInHost.call;
import static com.fenvitix.auth.SignInHost.plugin;
import static com.fenvitix.auth.SignInHost.result;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GooglePGSAchievementTest {

    @Test
    public void unlocksIncrementsAndShowsForASignedInPlayerOnly() throws Exception {
        MainActivity game = AppHost.startGame(null).get();
        Account player = new Account("player@example.com", "com.google");
        // GooglePGS sign-in uses the device's Google account and fails without one, so the account
        // must exist before login.
        AccountManager.get(game).addAccountExplicitly(player, null, null);
        plugin("GooglePGS").login(call(101, ""), "");
        GooglePGSAchievement achievements = INTLModules.getInstance().getChannelInstance(GooglePGSAchievement.class,
                "com.fenvitix.achievement.GooglePGSAchievement");

        achievements.unlockAchievement("first_win", "", "s-unlock");
        achievements.incrementAchievement("hundred_wins", 5, "", "s-increment");
        achievements.showAchievementsUI("", "s-show");
        String[] calls = {"s-unlock", "s-increment", "s-show"};
        // All three calls answer under observer 2701, and their method ids follow call order
        // (2701, 2702, 2703), so index i gives the expected id.
        for (int i = 0; i < calls.length; i++) {
            JSONObject res = result(calls[i], 2701);
            assertEquals(2701 + i, res.getInt("method_id"));
            assertEquals(0, res.getInt("ret_code"));
            assertEquals("GooglePGS", res.getString("platform"));
        }
        // Showing the achievements screen starts an activity for result, with request code 9001.
        assertEquals(9001, shadowOf(game).getNextStartedActivityForResult().requestCode);

        // Sign-in is checked on each call, not only at login: once the account is removed, the
        // same unlock answers ret_code -1 with third code 11002.
        AccountManager.get(game).removeAccountExplicitly(player);
        achievements.unlockAchievement("first_win", "", "s-signed-out");
        JSONObject res = result("s-signed-out", 2701);
        assertEquals(-1, res.getInt("ret_code"));
        assertEquals(11002, res.getInt("third_code"));
    }
}
