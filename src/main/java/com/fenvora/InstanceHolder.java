/*
 * Holds a single shared InstanceHolder; the private constructor stops any other instance from
 * being made.
 */
package com.fenvora;

public final class InstanceHolder {
    public static final com.fenvora.InstanceHolder INSTANCE
            = new com.fenvora.InstanceHolder();

    private InstanceHolder() {
    }

}
