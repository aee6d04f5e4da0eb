/*
 * A single callback method, call, that takes no arguments.
 */
package com.miterex.sdk.utils;

public interface Callback {
    void call();
}
