/*
 * Keeps the latest push token and hands it to registered listeners. A listener added after a token
 * exists gets it at once, and each refresh reaches every listener in the order they were added.
 * There is no locking and no way to remove a listener.
 */
package com.fenvitix.core.push;

import com.fenvitix.core.interfaces.INewToken;

import java.util.ArrayList;
import java.util.List;

public class PushTokenManager {
    private static PushTokenManager sInstance;

    private List<INewToken> listeners = new ArrayList<>();
    private String token = null;

    public static PushTokenManager getInstance() {
        if (sInstance == null) {
            sInstance = new PushTokenManager();
        }
        return sInstance;
    }

    public void addTokenListener(INewToken listener) {
        listeners.add(listener);
        // A listener added before any token arrives waits for refreshToken.
        if (token != null) {
            listener.onNewToken(token);
        }
    }

    public void refreshToken(String newToken) {
        // Stored even when there are no listeners, so later listeners still receive it; a null
        // token is passed on as well.
        token = newToken;
        if (listeners.isEmpty()) {
            return;
        }
        for (int index = 0; index < listeners.size(); index++) {
            listeners.get(index).onNewToken(token);
        }
    }
}
