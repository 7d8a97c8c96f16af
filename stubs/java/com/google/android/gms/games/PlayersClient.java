/*
 * Stand-in for Play Games Services v2's PlayersClient: the signed-in player, whose id is made from
 * the device's Google account.
 */
package com.google.android.gms.games;

import android.accounts.Account;
import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private final Context mContext;

    PlayersClient(Context context) {
        mContext = context;
    }

    public Task<Player> getCurrentPlayer() {
        final Account account = GamesSignInClient.account(mContext);
        if (account == null) {
            return Tasks.forException(new ApiException(4, "SIGN_IN_REQUIRED"));
        }
        final String playerId = "g" + Integer.toUnsignedString(account.name.hashCode());
        return Tasks.forResult(new Player() {
            @Override
            public String getPlayerId() {
                return playerId;
            }
        });
    }
}
