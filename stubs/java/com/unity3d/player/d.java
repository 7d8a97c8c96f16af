/*
 * Stand-in for the Unity engine's interface d (an obfuscated name in the engine's classes): the
 * engine's view of its asset-pack manager, which AssetPackWrapper.getInstance2 returns. Its methods
 * are the ones AssetPackWrapper implements.
 */
package com.unity3d.player;

import android.app.Activity;

public interface d {
    /** Downloads the packs, each status update going to the callback. */
    void a(String[] packNames, IAssetPackManagerDownloadStatusCallback callback);

    /** Registers a listener of every pack's status updates; returns the handle that a(Object) takes. */
    Object a(IAssetPackManagerDownloadStatusCallback callback);

    /** Unregisters the listener whose handle a(IAssetPackManagerDownloadStatusCallback) returned. */
    void a(Object listenerHandle);

    /** Cancels the packs' downloads. */
    void a(String[] packNames);

    /** Queries the packs' states. */
    void a(String[] packNames, IAssetPackManagerStatusQueryCallback callback);

    /** The pack's assets folder, or "" when the pack is not installed. */
    String a(String packName);

    /** Removes the pack. */
    void b(String packName);

    /** Asks the user to allow downloading over mobile data. */
    void a(Activity activity, IAssetPackManagerMobileDataConfirmationCallback callback);
}
