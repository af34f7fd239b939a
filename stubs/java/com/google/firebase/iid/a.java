/*
 * Stand-in for the instance-id result of the Firebase instance-id client.
 */
package com.google.firebase.iid;

public class a {
    private final String token;

    a(String token) {
        this.token = token;
    }

    /** The token. */
    public String a() {
        return token;
    }
}
