package com.fenvitix.core.interfaces;

import android.content.Intent;

/**
 * What a plug-in queues with a lifecycle observer to get the activity's results.
 */
public interface IActivityEventHandler {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    default void onDestroy() {
    }
}
