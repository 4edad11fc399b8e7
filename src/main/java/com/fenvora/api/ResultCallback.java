/*
 * Generic outcome listener; PendingRequestsCallback uses it with a list of pending friend
 * requests.
 */
package com.fenvora.api;

public interface ResultCallback<T> {

    void onSuccess(T result);

    void onError( String message);

    void onNoResponse();

    void onUnauthorized();
}
