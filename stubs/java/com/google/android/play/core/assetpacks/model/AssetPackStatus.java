/*
 * Stand-in for Play Asset Delivery's AssetPackStatus: the status values of an AssetPackState
 * (AssetPackWrapper reads 0 as unknown, 4 as completed and 5 as failed).
 */
package com.google.android.play.core.assetpacks.model;

public final class AssetPackStatus {
    public static final int UNKNOWN = 0;
    public static final int PENDING = 1;
    public static final int DOWNLOADING = 2;
    public static final int COMPLETED = 4;
    public static final int FAILED = 5;
    public static final int CANCELED = 6;
    public static final int NOT_INSTALLED = 8;

    private AssetPackStatus() {
    }
}
