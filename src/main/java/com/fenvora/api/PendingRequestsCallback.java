/*
 * Turns the HTTP response of the pending-friend-requests fetch into exactly one ResultCallback
 * call. A null response reports no response, and status 450 reports unauthorized. Status 200
 * parses the JSON array into PendingFriendRequest objects through FriendsApi.Companion. Any other
 * status, 400 included, reports an error message taken from the body.
 */
package com.fenvora.api;

import com.koushikdutta.ion.Response;

final class PendingRequestsCallback<T> implements com.koushikdutta.async.future.FutureCallback<Response<com.google.gson.JsonArray>> {
    final ResultCallback callback;

    PendingRequestsCallback( ResultCallback apiResult) {
        this.callback = apiResult;
    }

    @Override
    public final void onCompleted(Exception exception,  Response<com.google.gson.JsonArray> response) {
        // A null response means no reply arrived, so there is no status to dispatch on.
        if (response == null) {
            this.callback.onNoResponse();
            return;
        }
        String statusCode = String.valueOf(response.getHeaders().code());

        // Dispatch on the HTTP status code
        switch (statusCode.hashCode()) {
            case 49586:
                if (!statusCode.equals("200")) {
                    break;
                } else {
                    // The parsed list, in the same order as the array, goes to onSuccess.
                    this.callback.onSuccess(FriendsApi.FriendsRequests.parseRequests(FriendsApi.Companion, response.getResult()));
                    return;
                }
            case 51508:
                if (!statusCode.equals("400")) {
                    break;
                } else {
                    ResultCallback errorCallback = this.callback;
                    // A JsonArray yields a string only when it holds exactly one element. So an
                    // array holding just the text Limit reached gives that text, while an empty or
                    // two-element array gives the fixed text Error.
                    String errorMessage = response.getResult() != null && response.getResult().size() == 1 ? response.getResult().getAsString() : "Error";
                    errorCallback.onError(errorMessage);
                    return;
                }
            case 51663:
                if (!statusCode.equals("450")) {
                    break;
                } else {
                    this.callback.onUnauthorized();
                    return;
                }
        }
        // Applies the same one-element rule as the 400 branch to any status other than 200, 400
        // and 450, such as 500.
        ResultCallback fallbackCallback = this.callback;
        String bestMessage = response.getResult() != null && response.getResult().size() == 1 ? response.getResult().getAsString() : "Error";
        fallbackCallback.onError(bestMessage);
    }
}
