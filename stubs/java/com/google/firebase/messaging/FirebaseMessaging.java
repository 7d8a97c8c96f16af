/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (firebase-messaging), which needs Google
 * Play services on a device: a token is made once per install and kept in the app's preferences
 * until deleted; topic subscriptions are recorded and logged under the tag "FirebaseMessaging".
 * Every task is complete when it is returned.
 */
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private static final String PREFS = "firebase_messaging";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_TOPICS = "topics";
    private static FirebaseMessaging sInstance;

    private FirebaseMessaging() {
    }

    /**
     * No FirebaseApp is needed here. The library's getInstance throws IllegalStateException when
     * the default FirebaseApp is not initialized.
     */
    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    private static SharedPreferences prefs() {
        return ActivityThread.currentApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The token is a random string made on the device with no server call. The library's token
     * comes from Firebase Cloud Messaging.
     */
    public Task<String> getToken() {
        String token = prefs().getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs().edit().putString(KEY_TOKEN, token).apply();
            Log.i(TAG, "new token " + token);
        }
        return Tasks.forResult(token);
    }

    public Task<Void> deleteToken() {
        prefs().edit().remove(KEY_TOKEN).remove(KEY_TOPICS).apply();
        Log.i(TAG, "deleteToken");
        return Tasks.forResult(null);
    }

    public Task<Void> subscribeToTopic(String topic) {
        return changeTopic(topic, true);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return changeTopic(topic, false);
    }

    private Task<Void> changeTopic(String topic, boolean subscribe) {
        if (topic == null || !topic.matches("[a-zA-Z0-9_.~%-]+")) {
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        Set<String> topics = new TreeSet<>(prefs().getStringSet(KEY_TOPICS, new TreeSet<String>()));
        if (subscribe) {
            topics.add(topic);
        } else {
            topics.remove(topic);
        }
        prefs().edit().putStringSet(KEY_TOPICS, topics).apply();
        Log.i(TAG, (subscribe ? "subscribeToTopic " : "unsubscribeFromTopic ") + topic + ", topics " + topics);
        return Tasks.forResult(null);
    }
}
