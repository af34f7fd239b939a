/*
 * Stand-in for the Firebase instance-id client, whose token comes from a server that can't be
 * reached from here. This installation's id is made once at random and kept by the shared
 * instance; the token request is a task completed at once with it.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String id = UUID.randomUUID().toString();

    /** The shared instance. */
    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** A task for the instance-id result. */
    public Task<InstanceIdResult> getInstanceId() {
        // Gives the random id as the token, unlike Firebase, whose server issues a separate token.
        return Tasks.forResult(() -> id);
    }
}
