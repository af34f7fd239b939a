/*
 * Stand-in for the Firebase user-agent publisher interface.
 */
package com.google.firebase.f;

public interface h {
    /** The user-agent text. */
    String a();
}
