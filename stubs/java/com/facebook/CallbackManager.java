/*
 * Stand-in for the Facebook SDK's CallbackManager: the Facebook screens (login, share and game
 * dialogs) answer through the activity result the host hands back; each screen registers the
 * handler of its request code here, and onActivityResult hands the result to it.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** How a Facebook screen stand-in takes the results of its request code. */
    void registerCallback(int requestCode, ResultHandler handler);

    interface ResultHandler {
        boolean onActivityResult(int resultCode, Intent data);
    }

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                private final Map<Integer, ResultHandler> mHandlers = new HashMap<>();

                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    ResultHandler handler;
                    synchronized (mHandlers) {
                        handler = mHandlers.get(requestCode);
                    }
                    return handler != null && handler.onActivityResult(resultCode, data);
                }

                @Override
                public void registerCallback(int requestCode, ResultHandler handler) {
                    synchronized (mHandlers) {
                        mHandlers.put(requestCode, handler);
                    }
                }
            };
        }
    }
}
