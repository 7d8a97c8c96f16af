/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (firebase-messaging): a pushed message
 * read from the extras of the intent that starts the messaging service. EXTRA_SENT_TIME (long) is
 * when it was sent, EXTRA_TITLE and EXTRA_BODY its notification part (none when both are absent),
 * and every other String extra is its data.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Map;
import java.util.TreeMap;

public class RemoteMessage {
    public static final String EXTRA_SENT_TIME = "sent_time";
    public static final String EXTRA_TITLE = "notification_title";
    public static final String EXTRA_BODY = "notification_body";

    private final Bundle mExtras;

    public RemoteMessage(Bundle extras) {
        mExtras = extras != null ? extras : new Bundle();
    }

    public long getSentTime() {
        return mExtras.getLong(EXTRA_SENT_TIME);
    }

    public Notification getNotification() {
        if (!mExtras.containsKey(EXTRA_TITLE) && !mExtras.containsKey(EXTRA_BODY)) {
            return null;
        }
        return new Notification(mExtras.getString(EXTRA_TITLE), mExtras.getString(EXTRA_BODY));
    }

    public Map<String, String> getData() {
        Map<String, String> data = new TreeMap<>();
        for (String key : mExtras.keySet()) {
            Object value = mExtras.get(key);
            if (value instanceof String && !key.equals(EXTRA_TITLE) && !key.equals(EXTRA_BODY)) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public static class Notification {
        private final String mTitle;
        private final String mBody;

        Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }
    }
}
