/*
 * Stand-in for the Firebase component container, with the plain runtime that runs components:
 * it holds the values registered with it and gives each component the set of them it asks for.
 */
package com.google.firebase.components;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class e {
    private final List<Object> values;

    public e(Object... values) {
        this.values = Arrays.asList(values);
    }

    /** Every registered value of type, in registration order. */
    public <T> Set<T> b(Class<T> type) {
        Set<T> set = new LinkedHashSet<>();
        for (Object value : values) {
            if (type.isInstance(value)) {
                set.add(type.cast(value));
            }
        }
        return set;
    }
}
