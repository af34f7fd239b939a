/*
 * Stand-in for a Firebase library version: a library's name and version.
 */
package com.google.firebase.f;

public final class f {
    private final String name;
    private final String version;

    public f(String name, String version) {
        this.name = name;
        this.version = version;
    }

    /** The library's name. */
    public String a() {
        return name;
    }

    /** The library's version. */
    public String b() {
        return version;
    }
}
