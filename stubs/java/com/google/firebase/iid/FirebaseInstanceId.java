/*
 * Stand-in for the Firebase instance-id client. This installation's id is made once at random
 * and kept by the shared instance; the token request completes at once with it.
 */
package com.google.firebase.iid;

import com.google.android.gms.g.h;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String id = UUID.randomUUID().toString();

    /** The shared instance. */
    public static synchronized FirebaseInstanceId a() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** A task for the instance-id result. */
    public h<a> d() {
        return h.ofResult(new a(id));
    }
}
