package com.fenvora.api;

import c.d.b.p;

final class PendingRequestsCallback<T> implements c.d.a.c0.f_2<p<c.c.b.i>> {
    final ResultCallback callback;

    PendingRequestsCallback( ResultCallback apiResult) {
        this.callback = apiResult;
    }

    @Override
    public final void a(Exception exception,  p<c.c.b.i> response) {
        // Only a missing response counts as no response; the exception is not inspected.
        if (response == null) {
            this.callback.onNoResponse();
            return;
        }
        String statusCode = String.valueOf(response.a().a());

        // Dispatch on the HTTP status code
        switch (statusCode.hashCode()) {
            case 49586:
                if (!statusCode.equals("200")) {
                    break;
                } else {
                    this.callback.onSuccess(FriendsApi.FriendsRequests.parseRequests(FriendsApi.Companion, response.b()));
                    return;
                }
            case 51508:
                if (!statusCode.equals("400")) {
                    break;
                } else {
                    ResultCallback errorCallback = this.callback;
                    String errorMessage = response.b().k();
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
        // Any other status, or a hash hit that fails equals, reports the body text through
        // onError.
        ResultCallback fallbackCallback = this.callback;
        String bestMessage = response.b().k();
        fallbackCallback.onError(bestMessage);
    }
}
