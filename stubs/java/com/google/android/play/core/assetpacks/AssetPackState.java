/*
 * Stand-in for Play Asset Delivery's AssetPackState: one pack's status (model.AssetPackStatus),
 * error code (model.AssetPackErrorCode) and sizes at one moment.
 */
package com.google.android.play.core.assetpacks;

/**
 * Holds only these six values. Play Asset Delivery's AssetPackState also reports version tags,
 * which this stub lacks.
 */
public class AssetPackState {
    private final String mName;
    private final int mStatus;
    private final int mErrorCode;
    private final long mTotalBytes;
    private final long mBytesDownloaded;
    private final int mTransferProgress;

    AssetPackState(String name, int status, int errorCode, long totalBytes, long bytesDownloaded, int transferProgress) {
        mName = name;
        mStatus = status;
        mErrorCode = errorCode;
        mTotalBytes = totalBytes;
        mBytesDownloaded = bytesDownloaded;
        mTransferProgress = transferProgress;
    }

    public String name() {
        return mName;
    }

    public int status() {
        return mStatus;
    }

    public int errorCode() {
        return mErrorCode;
    }

    public long totalBytesToDownload() {
        return mTotalBytes;
    }

    public long bytesDownloaded() {
        return mBytesDownloaded;
    }

    public int transferProgressPercentage() {
        return mTransferProgress;
    }
}
