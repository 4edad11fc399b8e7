package com.fenvora.state

/**
 * Connection flag shared by all screens. Starts connected; BaseActivity clears it when the
 * connection drops and sets it again when the connection returns.
 */
object ConnectionState {
    var isConnected: Boolean = true
}
