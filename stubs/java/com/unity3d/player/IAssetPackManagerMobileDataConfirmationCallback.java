/*
 * Stand-in for the Unity engine's IAssetPackManagerMobileDataConfirmationCallback: whether the user
 * allowed downloading over mobile data.
 */
package com.unity3d.player;

public interface IAssetPackManagerMobileDataConfirmationCallback {
    void onMobileDataConfirmationResult(boolean confirmed);
}
