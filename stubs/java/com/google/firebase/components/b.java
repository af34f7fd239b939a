/*
 * Stand-in for a Firebase component: what it provides, the dependencies it names and the factory
 * that the component runtime runs in a container to build it.
 */
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class b<T> {
    private final Class<T> type;
    private final List<n> dependencies;
    private final g factory;

    private b(Class<T> type, List<n> dependencies, g factory) {
        this.type = type;
        this.dependencies = dependencies;
        this.factory = factory;
    }

    /** Starts a component that provides type. */
    public static <T> Builder<T> a(Class<T> type) {
        return new Builder<>(type);
    }

    /** Runs the factory in the container, as the component runtime does. */
    public T a(e container) {
        return type.cast(factory.a(container));
    }

    public static final class Builder<T> {
        private final Class<T> type;
        private final List<n> dependencies = new ArrayList<>();
        private g factory;

        private Builder(Class<T> type) {
            this.type = type;
        }

        /** Adds a dependency. */
        public Builder<T> a(n dependency) {
            dependencies.add(dependency);
            return this;
        }

        /** Sets the factory. */
        public Builder<T> a(g factory) {
            this.factory = factory;
            return this;
        }

        /** Builds the component. */
        public b<T> c() {
            return new b<>(type, Collections.unmodifiableList(dependencies), factory);
        }
    }
}
