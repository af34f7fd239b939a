/*
 * Stand-in for the instance-id result of the Firebase instance-id client.
 */
package com.google.firebase.iid;

/**
 * Lacks getId, which Firebase's InstanceIdResult also declares.
 */
public interface InstanceIdResult {
    /** The token. */
    String getToken();
}
