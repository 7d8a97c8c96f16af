/*
 * Stand-in for Firebase Installations (firebase-installations), which needs Google Play services
 * on a device: the installation id is made once, at the first request of this install (the
 * process), and kept.
 */
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseInstallations {
    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();
    private String mId;

    private FirebaseInstallations() {
    }

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    public synchronized Task<String> getId() {
        if (mId == null) {
            mId = "f" + UUID.randomUUID().toString().replace("-", "").substring(0, 21);
        }
        return Tasks.forResult(mId);
    }
}
