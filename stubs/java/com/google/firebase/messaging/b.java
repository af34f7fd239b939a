/*
 * Stand-in for the received push message of the Firebase Cloud Messaging client: a data map.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class b {
    private final Map<String, String> data;

    public b(Map<String, String> data) {
        this.data = data;
    }

    /** The message's data entries. */
    public Map<String, String> a() {
        return data;
    }
}
