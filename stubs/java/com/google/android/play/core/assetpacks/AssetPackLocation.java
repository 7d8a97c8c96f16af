/*
 * Stand-in for Play Asset Delivery's AssetPackLocation: where an installed pack's assets lie.
 */
package com.google.android.play.core.assetpacks;

public class AssetPackLocation {
    private final String mAssetsPath;

    AssetPackLocation(String assetsPath) {
        mAssetsPath = assetsPath;
    }

    public String assetsPath() {
        return mAssetsPath;
    }
}
