/*
 * Stand-in for a Firebase component dependency: the class a component needs from its container.
 */
package com.google.firebase.components;

public final class n {
    private final Class<?> type;

    private n(Class<?> type) {
        this.type = type;
    }

    /** A dependency on the set of every registered value of type. */
    public static n c(Class<?> type) {
        return new n(type);
    }
}
