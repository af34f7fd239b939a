/*
 * Stand-in for a Firebase component factory: builds the component's value in a container.
 */
package com.google.firebase.components;

public interface g {
    Object a(e container);
}
