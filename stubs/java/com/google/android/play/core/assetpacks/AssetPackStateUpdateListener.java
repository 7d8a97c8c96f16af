/*
 * Stand-in for Play Asset Delivery's AssetPackStateUpdateListener, in the shape its implementer
 * (AssetPackWrapper) overrides: onStateUpdate(Object), which is handed an AssetPackState.
 */
package com.google.android.play.core.assetpacks;

public interface AssetPackStateUpdateListener {
    void onStateUpdate(Object state);
}
