/*
 * Stand-in for the Play services task: a completed result or failure whose completion
 * listeners are called at once.
 */
package com.google.android.gms.g;

public class h<T> {
    private final T result;
    private final Exception exception;

    private h(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> h<T> ofResult(T result) {
        return new h<>(result, null);
    }

    /** Whether the task succeeded. */
    public boolean b() {
        return exception == null;
    }

    /** The result. */
    public T d() {
        return result;
    }

    /** The failure, or null. */
    public Exception e() {
        return exception;
    }

    /** Adds a completion listener; the task is already complete, so it is called now. */
    public h<T> a(c<T> listener) {
        listener.a(this);
        return this;
    }
}
