/*
 * Stand-in for Play Asset Delivery's AssetPackManagerFactory: asset packs come from the Play Store,
 * which these machines lack; the manager serves them from a local folder (see AssetPackManager).
 */
package com.google.android.play.core.assetpacks;

import android.content.Context;

public class AssetPackManagerFactory {
    public static AssetPackManager getInstance(Context context) {
        return new AssetPackManager(context.getApplicationContext());
    }
}
