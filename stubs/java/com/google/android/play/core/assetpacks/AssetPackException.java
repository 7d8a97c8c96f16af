/*
 * Stand-in for Play Asset Delivery's AssetPackException: a failed asset-pack request with its
 * AssetPackErrorCode; the message names the pack it is about.
 */
package com.google.android.play.core.assetpacks;

import com.google.android.gms.common.api.ApiException;

public class AssetPackException extends ApiException {
    AssetPackException(int errorCode, String message) {
        super(errorCode, message);
    }

    public int getErrorCode() {
        return getStatusCode();
    }
}
