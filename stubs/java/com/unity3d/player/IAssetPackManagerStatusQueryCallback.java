/*
 * Stand-in for the Unity engine's IAssetPackManagerStatusQueryCallback: the answer to a state query,
 * in arrays that share one index.
 */
package com.unity3d.player;

public interface IAssetPackManagerStatusQueryCallback {
    void onStatusResult(long totalBytes, String[] packNames, int[] statuses, int[] errorCodes);
}
