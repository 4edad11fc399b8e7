package com.fenvora.state

/**
 * Set once the server reports the user as blocked; every screen resumed afterwards shows the
 * blocked layout.
 */
object BlockedState {
    var isBlocked: Boolean = false
}
