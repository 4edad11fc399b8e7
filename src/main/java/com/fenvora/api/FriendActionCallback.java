package com.fenvora.api;

import c.d.b.p;

final class FriendActionCallback<T> implements c.d.a.c0.f_2<p<c.c.b.o>> {
    final ApiCallback callback;

    FriendActionCallback( ApiCallback apiResult) {
        this.callback = apiResult;
    }

    @Override
    public final void a(Exception exception,  p<c.c.b.o> response) {
        // Only a missing response counts as no response; the exception is not inspected.
        if (response == null) {
            this.callback.onNoResponse();
            return;
        }
        String statusCode = String.valueOf(response.a().a());

        // Dispatch on the HTTP status code
        switch (statusCode.hashCode()) {
            case 49586:
                if (statusCode.equals("200")) {
                    this.callback.onSuccess();
                    return;
                }
                break;
            case 51508:
                if (statusCode.equals("400")) {
                    response.b().k();
                    throw null;
                }
                break;
            case 51663:
                if (statusCode.equals("450")) {
                    this.callback.onUnauthorized();
                    return;
                }
                break;
        }
        response.b().k();
        throw null;
    }
}
