/*
 * Stand-in for Play Games Services v2's PlayGamesSdk (Google Play Games needs Google Play services on
 * a device): the app initializes the SDK once before it uses any PlayGames client.
 */
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private static volatile boolean sInitialized;

    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
        sInitialized = true;
    }

    static void checkInitialized() {
        if (!sInitialized) {
            throw new IllegalStateException("PlayGamesSdk.initialize() must be called first");
        }
    }
}
