/*
 * A shared no-argument action that does nothing when invoked.
 */
package com.fenvora.fragments

object NoopAction : () -> Unit {
    override fun invoke() {
        // Nothing here
    }
}
