/*
 * Registers one network callback when the activity is created and removes it when the activity is
 * destroyed. The callback only logs availability and loss, and the manager field doubles as the
 * flag for whether registration succeeded.
 */
package com.fenvitix.core.dns;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.core.interfaces.ILifeCycle;
import com.fenvitix.foundation.INTLLog;

/**
 * Watches the network while the game runs, so that a change of network is logged for the DNS
 * cache the core keeps.
 */
public class NetworkLifeCycleCallback implements ILifeCycle {
    private ConnectivityManager mConnectivityManager;
    /**
     * One final instance, so the object that gets unregistered is the one that was registered.
     */
    private final ConnectivityManager.NetworkCallback mCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            INTLLog.i("network available : " + network);
        }

        @Override
        public void onLost(Network network) {
            INTLLog.i("network lost : " + network);
        }
    };

    @Override
    public void onCreate(Intent intent) {
        // Needs INTLSDK.getActivity() to return an activity by the time onCreate runs.
        mConnectivityManager = (ConnectivityManager) INTLSDK.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            mConnectivityManager.registerDefaultNetworkCallback(mCallback);
        } catch (RuntimeException e) {
            INTLLog.w("register network callback failed : " + e.getMessage());
            // Nulled so that onDestroy skips unregistering a callback that was never registered.
            mConnectivityManager = null;
        }
    }

    @Override
    public void onDestroy() {
        if (mConnectivityManager != null) {
            mConnectivityManager.unregisterNetworkCallback(mCallback);
            mConnectivityManager = null;
        }
    }
}
