package com.fenvitix.core.interfaces;

import android.content.Intent;

/**
 * A monitor of the game activity's lifecycle, called by LifeCycleManager; each takes the events it
 * needs.
 */
public interface ILifeCycle {
    default void onCreate(Intent intent) {
    }

    default void onNewIntent(Intent intent) {
    }

    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    default void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    default void onDestroy() {
    }
}
