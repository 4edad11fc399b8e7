/*
 * Turns the HTTP response of a friend action into exactly one ApiCallback call. A null response
 * means no response, status 200 means success, and 450 means unauthorized. Every other status, 400
 * included, becomes an error whose text is formatted from the JSON body, or is the word Error when
 * there is no body. The exception argument is never read.
 */
package com.fenvora.api;

import com.koushikdutta.ion.Response;

final class FriendActionCallback<T> implements com.koushikdutta.async.future.FutureCallback<Response<com.google.gson.JsonObject>> {
    final ApiCallback callback;

    FriendActionCallback( ApiCallback apiResult) {
        this.callback = apiResult;
    }

    @Override
    public final void onCompleted(Exception exception,  Response<com.google.gson.JsonObject> response) {
        // A null response means the request got no reply, so there is no status code to dispatch
        // on.
        if (response == null) {
            this.callback.onNoResponse();
            return;
        }
        String statusCode = String.valueOf(response.getHeaders().code());

        // Dispatch on the HTTP status code
        switch (statusCode.hashCode()) {
            // The hash only narrows the case; the equals check decides, and a mismatch breaks out
            // to the generic error at the end.
            case 49586:
                if (statusCode.equals("200")) {
                    this.callback.onSuccess();
                    return;
                }
                break;
            case 51508:
                if (statusCode.equals("400")) {
                    this.callback.onError(response.getResult() != null ? com.fenvora.util.JsonErrors.Companion.formatErrors(response.getResult()) : "Error");
                    return;
                }
                break;
            case 51663:
                if (statusCode.equals("450")) {
                    this.callback.onUnauthorized();
                    return;
                }
                break;
        }
        // Reached for statuses such as 404 or 500. It gives the same result as the 400 branch: a
        // body is formatted by JsonErrors, otherwise the fixed text Error is sent.
        this.callback.onError(response.getResult() != null ? com.fenvora.util.JsonErrors.Companion.formatErrors(response.getResult()) : "Error");
    }
}
