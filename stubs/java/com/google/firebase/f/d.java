/*
 * Stand-in for the Firebase global library-version registrar: one shared set of versions.
 */
package com.google.firebase.f;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class d {
    private static final d instance = new d();
    private final Set<f> versions = new LinkedHashSet<>();

    /** The shared instance. */
    public static d b() {
        return instance;
    }

    /** Registers a library version. */
    public synchronized void a(f version) {
        versions.add(version);
    }

    /** The versions registered so far. */
    public synchronized Set<f> a() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(versions));
    }
}
