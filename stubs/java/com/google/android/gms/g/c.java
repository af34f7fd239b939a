/*
 * Stand-in for the Play services task completion listener.
 */
package com.google.android.gms.g;

public interface c<T> {
    void a(h<T> task);
}
