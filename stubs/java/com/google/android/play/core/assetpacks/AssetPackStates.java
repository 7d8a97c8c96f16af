/*
 * Stand-in for Play Asset Delivery's AssetPackStates: the states of the packs a request named, by
 * name, and the bytes they total.
 */
package com.google.android.play.core.assetpacks;

import java.util.Map;

public class AssetPackStates {
    private final Map<String, AssetPackState> mPackStates;

    AssetPackStates(Map<String, AssetPackState> packStates) {
        mPackStates = packStates;
    }

    public long totalBytes() {
        long total = 0;
        for (AssetPackState state : mPackStates.values()) {
            total += state.totalBytesToDownload();
        }
        return total;
    }

    public Map<String, AssetPackState> packStates() {
        return mPackStates;
    }
}
