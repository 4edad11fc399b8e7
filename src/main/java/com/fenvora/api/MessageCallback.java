/*
 * Delivers a result string, or else an error, no-response or unauthorized signal.
 */
package com.fenvora.api;

public interface MessageCallback {

    void onMessage( String result);

    void onError( String message);

    void onNoResponse();

    void onUnauthorized();
}
