/*
 * Outcome listener for requests that return no payload: success, error message, no response, or
 * unauthorized.
 */
package com.fenvora.api;

public interface ApiCallback {

    void onSuccess();

    void onError( String message);

    void onNoResponse();

    void onUnauthorized();
}
